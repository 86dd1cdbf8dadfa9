package com.calvalio.momsphere

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.facebook.internal.FacebookInitProvider
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Shared set-up of the tests: an empty database, a signed-in user, and reads back from the database stand-in. */
object TestSupport {
    private var providers = false

    fun reset() {
        FirebaseDatabase.reset()
        FirebaseAuth.getInstance().signOut()
        // Robolectric starts no manifest provider; a device starts these two with the app.
        if (!providers) {
            Robolectric.setupContentProvider(PicassoProvider::class.java)
            Robolectric.setupContentProvider(FacebookInitProvider::class.java)
            providers = true
        }
    }

    /** Signs in through the Auth stand-in as the Google account [token] and returns its uid. */
    fun signIn(token: String): String {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null))
        idle()
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The value stored at [path], as the database stand-in holds it. */
    fun read(path: String): Any? {
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return value
    }

    fun write(path: String, value: Any?) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value)
        idle()
    }
}

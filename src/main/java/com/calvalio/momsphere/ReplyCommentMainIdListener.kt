/*
 * Copies the main_id field of a reply-comment record into a shared Ref holder, so code holding the
 * same Ref can read it once the asynchronous read returns.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

class ReplyCommentMainIdListener(private val mainId: Ref.ObjectRef<String?>) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // A missing record leaves the holder unchanged, while an existing record without main_id
        // throws at the !!.
        if (dataSnapshot.exists()) {
            mainId.element = dataSnapshot.child("main_id").getValue(String::class.java)!!
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

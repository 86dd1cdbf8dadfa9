/*
 * Once Firebase delivers a comment node, its comment_by field is stored as text in a Ref box that
 * the caller supplied. Read failures are only logged.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

internal class ReplyCommentsListener (private val sub_par_id: Ref.ObjectRef<String?>) : ValueEventListener {
    override fun onDataChange(commentSnapshot: DataSnapshot) {
        // A missing node leaves the box unchanged.
        if (commentSnapshot.exists()){
            sub_par_id.element = "${commentSnapshot.child("comment_by").getValue(String::class.java)}"
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        Log.e("Error", "Failed to read user", databaseError.toException())
    }
}

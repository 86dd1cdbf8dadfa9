/*
 * When a comment node exists, its main_id and comment_by fields are copied into two Ref boxes
 * owned by the caller. A missing node leaves both boxes unchanged, and a cancelled read is only
 * logged.
 */
package com.calvalio.momsphere

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import kotlin.jvm.internal.Ref

class ReplyCommentsValueListener(private val mainId: Ref.ObjectRef<String?>,private val subParId:Ref.ObjectRef<String?>) :
    ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            // main_id must be present, because the !! throws otherwise.
            mainId.element = dataSnapshot.child("main_id").getValue(String::class.java)!!
            subParId.element = dataSnapshot.child("comment_by").getValue(String::class.java).toString()
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        Log.e("Error", "Failed to read user", databaseError.toException())
    }
}

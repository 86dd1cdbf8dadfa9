package com.calvalio.momsphere.ui

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Deletes every comment in the received snapshot from myRefComments, reached through the chain of
 * outer references.
 * Then removes the post itself, now that its comments have been read.
 */
class CommentsDeleteListener(private val outer: DeleteClickListener ) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // An empty snapshot deletes nothing.
        for (childDataSnapshot in dataSnapshot.children) {
            val key = childDataSnapshot.key
            // Each comment's reply subtree is removed first, then the comment node itself. Both
            // removals are started without waiting for either to finish.
            outer.outer.outer!!.outer!!.outer!!.outer!!.myRefComments.child(key.toString()).child("reply").removeValue()
            outer.outer.outer!!.outer!!.outer!!.outer!!.myRefComments.child(key.toString()).removeValue()
        }
        outer.outer.outer!!.outer!!.outer!!.outer!!.myRefPost.child(outer.itemClickListener.menuClickListener.postListener.feedItem.key_id.toString()).removeValue()
    }

    override fun onCancelled(databaseError: DatabaseError) {
        Log.e("Error", "Failed to read user", databaseError.toException())
    }
}

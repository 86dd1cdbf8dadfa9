/*
 * First step of the like notification: given the liked comment's snapshot, it reads the author's
 * user node once and passes both to LikeNotificationListener.
 */
package com.calvalio.momsphere

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class LikeNotifyListener(var likeClick:LikeClickListener):ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {

        if (snapshot.exists()) {

            // A single-value read fires once, so later changes to the author's node send no
            // further notification.
            likeClick.adaptor.activity.myRef.child(
                snapshot.child("comment_by")
                    .getValue(String::class.java)!!
            ).addListenerForSingleValueEvent(
                LikeNotificationListener(this@LikeNotifyListener, snapshot)
            )
        }
    }

    override fun onCancelled(error: DatabaseError) {
        TODO("Not yet implemented")
    }

}

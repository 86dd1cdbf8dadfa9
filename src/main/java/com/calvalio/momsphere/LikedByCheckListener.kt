/*
 * Shows a comment row as liked when the current user's uid is among the keys of the likes node it
 * receives, swapping img_like for img_like_unlike.
 */
package com.calvalio.momsphere

import android.util.Log
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class LikedByCheckListener(
    var adaptor: PostCommentsActivity.FriendsListAdaptor,
    var customViewHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder
) : ValueEventListener {


    override fun onDataChange(likesSnapshot: DataSnapshot) {
        for (d in likesSnapshot.children) {
            val key = d.key

            // Only the liked state is set; when no key matches, both icons keep whatever
            // visibility they had.
            if (key == adaptor.activity.auth.currentUser!!.uid.toString()) {
                customViewHolder.img_like.visibility = View.GONE
                customViewHolder.img_like_unlike.visibility = View.VISIBLE
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }

}

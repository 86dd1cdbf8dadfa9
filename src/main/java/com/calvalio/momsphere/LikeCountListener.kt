/*
 * Counts the like keys under a post and writes the count to the row's like label. On each callback
 * it rebuilds the activity's shared feedsListLikes list in the same way as CommentCountListener.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class LikeCountListener(
    val adaptor: MyFriendProfileActivity.PostListAdaptor,
    val customViewHolder: MyFriendProfileActivity.PostListAdaptor.CustomViewHolder,
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // A new list on each callback keeps likes from an earlier callback or another row out of
        // the count. An empty snapshot shows "0".
        adaptor.activity.feedsListLikes = ArrayList()
        for (likeSnapshot in dataSnapshot.children) {
            val key_id = likeSnapshot.key
            val item = LikesListItem()

            item.key_id = key_id
            (adaptor.activity.feedsListLikes as ArrayList<LikesListItem>).add(item)

        }
        customViewHolder.txt_like_count.text =
            (adaptor.activity.feedsListLikes as ArrayList<LikesListItem>).size.toString()
    }

    override fun onCancelled(databaseError: DatabaseError) {
        // Failed to read value
        Log.e("Error", "Failed to read user", databaseError.toException())
    }

}

package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class LikesCountListener(
    var adaptor: PostCommentsActivity.FriendsListAdaptor,
    var customViewHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder
) : ValueEventListener {

    override fun onDataChange(dataSnapshott2: DataSnapshot) {

        // The list is rebuilt on every change, so the count is the current number of children in
        // the snapshot. No children shows 0.
        adaptor.activity.feedsListLikes = ArrayList()

        for (d in dataSnapshott2.children) {

            val key = d.key

            val item = LikesListItem()
            item.key_id = key

            (adaptor.activity.feedsListLikes as ArrayList<LikesListItem>).add(
                item
            )
        }
        customViewHolder.txt_like_count.setText("${(adaptor.activity.feedsListLikes as ArrayList<LikesListItem>).size}")
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

/*
 * Counts the child nodes of a comment snapshot and shows the count in a post row on a friend's
 * profile. Each callback replaces the activity's shared feedsListLikes with a new list of keys, so
 * whichever of this and LikeCountListener fired last decides what the list holds.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class CommentCountListener(
    val adaptor: MyFriendProfileActivity.PostListAdaptor,
    val customViewHolder: MyFriendProfileActivity.PostListAdaptor.CustomViewHolder,
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // The list is replaced, not cleared, so counts never carry over between callbacks. A
        // snapshot with no children shows "0", and one with three children shows "3".
        adaptor.activity.feedsListLikes = ArrayList()
        for (commentSnapshot in dataSnapshot.children) {
            val key_id = commentSnapshot.key
            val item = LikesListItem()

            item.key_id = key_id
            (adaptor.activity.feedsListLikes as ArrayList<LikesListItem>).add(item)

        }
        customViewHolder.txt_com_count.text =
            (adaptor.activity.feedsListLikes as ArrayList<LikesListItem>).size.toString()
    }

    override fun onCancelled(databaseError: DatabaseError) {
        // Failed to read value
        Log.e("Error", "Failed to read user", databaseError.toException())
    }

}

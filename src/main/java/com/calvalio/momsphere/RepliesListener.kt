/*
 * Fills a comment row's nested reply list from the replies node it receives. Each child key
 * becomes a CommentsListItem, and a new ReplyCommentsListAdaptor over that list is set on the
 * row's recycler_view.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class RepliesListener(
    var adaptor: PostCommentsActivity.FriendsListAdaptor,
    var customViewHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder
) : ValueEventListener {

    override fun onDataChange(repliesSnapshot: DataSnapshot) {
        // Each pass rebuilds replyList from every child key and sets a fresh ReplyCommentsListAdaptor,
        // an empty one once the last reply is removed.
        adaptor.replyList = ArrayList()

        for (d in repliesSnapshot.children) {
            val key = d.key

            // Only key_id is set, so each item carries just the reply's key.
            val item = CommentsListItem()
            item.key_id = key

            adaptor.replyList!!.add(
                item
            )
        }
        // childListAdaptor and replyList are single fields on the outer adaptor, so each row's
        // listener overwrites them with its own.
        adaptor.childListAdaptor = adaptor.ReplyCommentsListAdaptor(
            adaptor.view!!.context,
            adaptor.replyList as ArrayList<CommentsListItem>
        )
        customViewHolder.recycler_view.setAdapter(
            adaptor.childListAdaptor
        )
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

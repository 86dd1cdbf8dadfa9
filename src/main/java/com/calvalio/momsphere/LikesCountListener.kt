/*
 * Counts the children of a likes snapshot and writes that number into a row's like label. The two
 * constructors pick the target: a reply row, whose list lives on outer.outer.outer, or a comment
 * row, whose list lives on the adaptor's activity. Either way feedsListLikes is replaced by a
 * fresh list of key-only items on each change. That list holds the keys of whichever snapshot
 * arrived last. Any listener writing to the same holder overwrites it.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor
import com.calvalio.momsphere.PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder

/**
 * Shows the like count of a reply (ReplyCommentsListAdaptor form) or of a comment
 * (FriendsListAdaptor form).
 */
class  LikesCountListener private constructor(
    private val replyAdaptor: ReplyCommentsListAdaptor?,
    private val replyHolder: CustomViewHolder?,
    private val commentAdaptor: PostCommentsActivity.FriendsListAdaptor?,
    private val commentHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder?
) : ValueEventListener {

    /**
     * In the reply form the comment fields stay null, and onDataChange relies on that to choose
     * replyCount.
     */
    internal constructor(outer : ReplyCommentsListAdaptor, customViewHolder: CustomViewHolder) : this(outer, customViewHolder, null, null)

    constructor(
        adaptor: PostCommentsActivity.FriendsListAdaptor,
        customViewHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder
    ) : this(null, null, adaptor, customViewHolder)

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // A non-null replyAdaptor marks the reply form; otherwise the second constructor set both
        // comment fields, which the !! require.
        if (replyAdaptor != null) {
            replyCount(replyAdaptor, replyHolder!!, dataSnapshot)
        } else {
            commentCount(commentAdaptor!!, commentHolder!!, dataSnapshot)
        }
    }

    private fun replyCount(outer : ReplyCommentsListAdaptor, customViewHolder: CustomViewHolder, dataSnapshot: DataSnapshot) {
        // The list is replaced, not cleared, before it is filled. With 3 child keys it holds 3
        // items and the label shows "3", and with an empty snapshot it shows "0".
        outer.outer.outer.feedsListLikes = ArrayList<LikesListItem>()
        for (snapshot in dataSnapshot.children) {
            val key = snapshot.key
            val item = LikesListItem()
            item.key_id = key
            (outer.outer.outer.feedsListLikes as ArrayList<LikesListItem>).add(item)
        }
        customViewHolder!!.txt_like_count.setText(
            (outer.outer.outer.feedsListLikes as ArrayList<LikesListItem>).size.toString()
        )
    }

    private fun commentCount(
        adaptor: PostCommentsActivity.FriendsListAdaptor,
        customViewHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder,
        dataSnapshot: DataSnapshot
    ) {

        // The same steps as replyCount, applied to the activity's list.
        adaptor.activity.feedsListLikes = ArrayList()

        for (d in dataSnapshot.children) {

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

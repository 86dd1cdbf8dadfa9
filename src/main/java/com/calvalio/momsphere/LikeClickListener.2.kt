package com.calvalio.momsphere

import android.view.View

class LikeClickListener(
    private val adaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor,
    private val customViewHolder: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder,
    private val feedItem: CommentsListItem
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        val customViewHolder1: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder =
            customViewHolder
        // The icons flip before any write, so the tap shows at once while the database work runs
        // asynchronously.
        customViewHolder1.img_like.visibility = View.GONE
        customViewHolder1.img_like_unlike.visibility = View.VISIBLE
        val ref =
            adaptor.friendsAdaptor.activity.myRefComments.child(feedItem.key_id.toString())
                .child("likes")
        // Likes are keyed by user id, so a repeat tap overwrites the same entry and never
        // double-counts. Throws if no user is signed in.
        ref.child(adaptor.friendsAdaptor.activity.auth.currentUser!!.uid.toString()).setValue("1")
        val feedItem1: CommentsListItem = feedItem
        // Reads the comment once more after the like is written.
        adaptor.friendsAdaptor.activity.myRefComments.child(feedItem1.key_id.toString())
            .addListenerForSingleValueEvent(SingleLikeCheckListener(this))
    }
}

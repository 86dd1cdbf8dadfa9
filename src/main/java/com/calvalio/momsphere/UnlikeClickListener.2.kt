package com.calvalio.momsphere

import android.view.View

class UnlikeClickListener(
    private val adaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor,
    private val customViewHolder: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder,
    private val feedItem: CommentsListItem
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // This undoes a like tap: the icons flip back before the delete is sent.
        customViewHolder.img_like.visibility = View.VISIBLE
        customViewHolder.img_like_unlike.visibility = View.GONE
        val ref =
            adaptor.friendsAdaptor.activity.myRefComments.child(feedItem.key_id.toString())
                .child("likes")
        // Removes only this user's key under "likes". Throws if no user is signed in.
        ref.child(adaptor.friendsAdaptor.activity.auth.currentUser!!.uid.toString()).removeValue()
    }
}

/*
 * Undoes LikeClickListener for the same three row kinds, with the same constructor and dispatch
 * scheme: exactly one adaptor is set, and onClick routes on it. Each branch switches the icons
 * back to the unliked state at once and removes the current user's entry instead of writing "1".
 * No branch starts a follow-up read after the removal.
 */
package com.calvalio.momsphere

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference

/**
 * Unlikes a post on a friend's profile, a reply or a comment, by the adaptor it is built with.
 */
class UnlikeClickListener private constructor(
    private val postAdaptor: MyFriendProfileActivity.PostListAdaptor?,
    private val replyAdaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor?,
    private val commentAdaptor: PostCommentsActivity.FriendsListAdaptor?,
    private val holder: RecyclerView.ViewHolder,
    private val item: Any
) : View.OnClickListener {

    /**
     * Profile post form. Only postAdaptor is set, so onClick takes the unlikePost branch.
     */
    constructor(
        adaptor: MyFriendProfileActivity.PostListAdaptor,
        customViewHolder: MyFriendProfileActivity.PostListAdaptor.CustomViewHolder,
        feedItem: PostListItem,
    ) : this(adaptor, null, null, customViewHolder, feedItem)

    /**
     * Reply form. Only replyAdaptor is set, so onClick takes the unlikeReply branch.
     */
    constructor(
        adaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor,
        customViewHolder: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder,
        feedItem: CommentsListItem
    ) : this(null, adaptor, null, customViewHolder, feedItem)

    /**
     * Comment form. Both other adaptors are null, so onClick falls to the else branch.
     */
    constructor(
        adaptor: PostCommentsActivity.FriendsListAdaptor,
        customViewHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder,
        feedItem: CommentsListItem
    ) : this(null, null, adaptor, customViewHolder, feedItem)

    /**
     * The casts match because exactly one adaptor is non-null. Every branch needs a signed-in
     * user, since currentUser!! throws otherwise.
     */
    override fun onClick(view: View?) {
        if (postAdaptor != null) {
            unlikePost(postAdaptor, holder as MyFriendProfileActivity.PostListAdaptor.CustomViewHolder, item as PostListItem)
        } else if (replyAdaptor != null) {
            unlikeReply(replyAdaptor, holder as PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder, item as CommentsListItem)
        } else {
            unlikeComment(commentAdaptor!!, holder as PostCommentsActivity.FriendsListAdaptor.CustomViewHolder, item as CommentsListItem)
        }
    }

    /**
     * Removes both sides written by likePost. For example, with uid u1 and post p9 these are
     * myRef/u1/myLikes/p9 and myRefPost/p9/likes/u1. Removing an entry that was never written
     * leaves the database as it was.
     */
    private fun unlikePost(
        adaptor: MyFriendProfileActivity.PostListAdaptor,
        customViewHolder: MyFriendProfileActivity.PostListAdaptor.CustomViewHolder,
        feedItem: PostListItem
    ) {
        // The icons are restored before the removals are issued and do not wait for them to
        // finish.
        customViewHolder.img_like.visibility = View.VISIBLE
        customViewHolder.img_like_unlike.visibility = View.GONE
        adaptor.activity.myRef.child(
            adaptor.activity.auth.currentUser!!.uid.toString()
        )
            .child("myLikes").child(feedItem.key_id.toString()).removeValue()

        adaptor.activity.myRefPost.child(feedItem.key_id.toString()).child("likes")
            .child(
                adaptor.activity.auth.currentUser!!.uid.toString()
            ).removeValue()
    }

    /**
     * Only the likes/<uid> entry under the reply's node is removed. No myLikes record is touched,
     * which matches likeReply, because that method writes none.
     */
    private fun unlikeReply(
        adaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor,
        customViewHolder: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder,
        feedItem: CommentsListItem
    ) {
        customViewHolder.img_like.visibility = View.VISIBLE
        customViewHolder.img_like_unlike.visibility = View.GONE
        val ref =
            adaptor.friendsAdaptor.activity.myRefComments.child(feedItem.key_id.toString())
                .child("likes")
        ref.child(adaptor.friendsAdaptor.activity.auth.currentUser!!.uid.toString()).removeValue()
    }

    /**
     * Removes the same kind of entry as unlikeReply, but reaches myRefComments through the comment
     * adaptor directly. postRef points at the comment's likes node.
     */
    private fun unlikeComment(
        adaptor: PostCommentsActivity.FriendsListAdaptor,
        customViewHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder,
        feedItem: CommentsListItem
    ) {
        customViewHolder.img_like.visibility = View.VISIBLE
        customViewHolder.img_like_unlike.visibility = View.GONE

        val postRef: DatabaseReference = adaptor.activity.myRefComments.child("${feedItem.key_id}")
                .child("likes")

        postRef.child(adaptor.activity.auth.currentUser!!.uid.toString()).removeValue()
    }
}

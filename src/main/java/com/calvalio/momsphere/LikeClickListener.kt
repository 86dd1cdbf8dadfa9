/*
 * Handles a tap on a like button in three kinds of rows: posts on a friend's profile, comments,
 * and replies to comments. Each public constructor sets exactly one of the three adaptor fields,
 * and onClick picks a branch by which one is set, then casts holder and item to the matching
 * types. Every branch switches the row's icons to the liked state at once and then writes "1"
 * under the current user's uid. The comment and reply branches also start a single read of the
 * comment node and hand this listener to a follow-up listener.
 */
package com.calvalio.momsphere

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Likes a post on a friend's profile, a comment or a reply, by the adaptor it is built with.
 */
class LikeClickListener private constructor(
    private val postAdaptor: MyFriendProfileActivity.PostListAdaptor?,
    private val replyAdaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor?,
    private val commentAdaptor: PostCommentsActivity.FriendsListAdaptor?,
    private val holder: RecyclerView.ViewHolder,
    private val item: Any
) : View.OnClickListener {

    /**
     * Profile post form. replyAdaptor and commentAdaptor stay null, so onClick takes the likePost
     * branch.
     */
    constructor(
        adaptor: MyFriendProfileActivity.PostListAdaptor,
        customViewHolder: MyFriendProfileActivity.PostListAdaptor.CustomViewHolder,
        feedItem: PostListItem,
    ) : this(adaptor, null, null, customViewHolder, feedItem)

    /**
     * Reply form. Only replyAdaptor is set, so onClick takes the likeReply branch, and the outer
     * getter is usable.
     */
    constructor(
        adaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor,
        customViewHolder: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder,
        feedItem: CommentsListItem
    ) : this(null, adaptor, null, customViewHolder, feedItem)

    /**
     * Comment form. Both other adaptors are null, so onClick falls to the else branch, and the
     * adaptor getter is usable.
     */
    constructor(
        adaptor: PostCommentsActivity.FriendsListAdaptor,
        customViewHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder,
        feedItem: CommentsListItem
    ) : this(null, null, adaptor, customViewHolder, feedItem)

    // The comment form's adaptor, read by LikeNotifyListener.
    val adaptor: PostCommentsActivity.FriendsListAdaptor
        get() = commentAdaptor!!

    // The reply form's adaptor, read by SingleLikeCheckListener.
    val outer: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor
        get() = replyAdaptor!!

    /**
     * Exactly one adaptor is non-null, so each cast below matches the constructor that built the
     * listener. Every branch reads auth.currentUser!!, which throws when no user is signed in.
     */
    override fun onClick(view: View?) {
        if (postAdaptor != null) {
            likePost(postAdaptor, holder as MyFriendProfileActivity.PostListAdaptor.CustomViewHolder, item as PostListItem)
        } else if (replyAdaptor != null) {
            likeReply(replyAdaptor, holder as PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder, item as CommentsListItem)
        } else {
            likeComment(commentAdaptor!!, holder as PostCommentsActivity.FriendsListAdaptor.CustomViewHolder, item as CommentsListItem)
        }
    }

    /**
     * Writes the like on both sides, so it can be found from the user or from the post. For
     * example, with uid u1 and post p9 it sets myRef/u1/myLikes/p9 and myRefPost/p9/likes/u1 to
     * "1".
     */
    private fun likePost(
        adaptor: MyFriendProfileActivity.PostListAdaptor,
        customViewHolder: MyFriendProfileActivity.PostListAdaptor.CustomViewHolder,
        feedItem: PostListItem
    ) {
        // The icons flip before the writes and do not wait for them, so the row shows the liked
        // state even if a write does not complete.
        customViewHolder.img_like.visibility = View.GONE
        customViewHolder.img_like_unlike.visibility = View.VISIBLE
        adaptor.activity.myRef.child(
            adaptor.activity.auth.currentUser!!.uid.toString()
        )
            .child("myLikes").child(feedItem.key_id.toString()).setValue("1")

        adaptor.activity.myRefPost.child(feedItem.key_id.toString()).child("likes")
            .child(
                adaptor.activity.auth.currentUser!!.uid.toString()
            ).setValue("1")
    }

    /**
     * Replies are stored under myRefComments like comments. The like goes to myRefComments/<reply
     * key_id>/likes/<uid>, and then the whole reply node is read once by SingleLikeCheckListener,
     * which reaches back through outer.
     */
    private fun likeReply(
        adaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor,
        customViewHolder: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder,
        feedItem: CommentsListItem
    ) {
        customViewHolder.img_like.visibility = View.GONE
        customViewHolder.img_like_unlike.visibility = View.VISIBLE
        val ref =
            adaptor.friendsAdaptor.activity.myRefComments.child(feedItem.key_id.toString())
                .child("likes")
        ref.child(adaptor.friendsAdaptor.activity.auth.currentUser!!.uid.toString()).setValue("1")
        adaptor.friendsAdaptor.activity.myRefComments.child(feedItem.key_id.toString())
            .addListenerForSingleValueEvent(SingleLikeCheckListener(this))
    }

    /**
     * Makes the same write as likeReply, but through the comment adaptor directly.
     * LikeNotifyListener receives this listener and reads its adaptor property, which is only set
     * on this path.
     */
    private fun likeComment(
        adaptor: PostCommentsActivity.FriendsListAdaptor,
        customViewHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder,
        feedItem: CommentsListItem
    ) {
        customViewHolder.img_like.visibility = View.GONE
        customViewHolder.img_like_unlike.visibility = View.VISIBLE

        adaptor.activity.myRefComments.child("${feedItem.key_id}")
            .child("likes").child(
                adaptor.activity.auth.currentUser!!.uid.toString()
            )
            .setValue("1")

        adaptor.activity.myRefComments.child("${feedItem.key_id}")
            .addListenerForSingleValueEvent(
                LikeNotifyListener(this@LikeClickListener)
            )
    }
}

package com.calvalio.momsphere

import android.view.View
import com.google.firebase.database.DatabaseReference

/**
 * Shows the unliked state at once, before the database removal finishes.
 */
internal class LikeClickListener(private val adaptor: PostCommentsActivity.FriendsListAdaptor, private val customViewHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder, private val feedItem: CommentsListItem) : View.OnClickListener {
    override fun onClick(view: View?) {
        customViewHolder.img_like.visibility = View.VISIBLE
        customViewHolder.img_like_unlike.visibility = View.GONE

        val postRef: DatabaseReference = adaptor.activity.myRefComments.child("${this.feedItem.key_id}")
                .child("likes")

        // Likes are stored as child keys named by user id. The !! throws if no one is signed in.
        postRef.child(adaptor.activity.auth.currentUser!!.uid.toString()).removeValue()
    }
}

package com.calvalio.momsphere

import android.view.View

class UnlikeClickListener(
    val adaptor: MyFriendProfileActivity.PostListAdaptor,
    val customViewHolder: MyFriendProfileActivity.PostListAdaptor.CustomViewHolder,
    val feedItem: PostListItem,
) : View.OnClickListener {
    /**
     * Mirrors LikeClickListener: the icons flip at once, then both like entries are deleted.
     */
    override fun onClick(view: View?) {
        customViewHolder.img_like.visibility = View.VISIBLE
        customViewHolder.img_like_unlike.visibility = View.GONE
        // Both removals are issued independently; neither waits for the other.
        adaptor.activity.myRef.child(
            adaptor.activity.auth.currentUser!!.uid.toString()
        )
            .child("myLikes").child(feedItem.key_id.toString()).removeValue()

        adaptor.activity.myRefPost.child(feedItem.key_id.toString()).child("likes")
            .child(
                adaptor.activity.auth.currentUser!!.uid.toString()
            ).removeValue()
    }

}

package com.calvalio.momsphere

import android.view.View

class LikeClickListener(
    val adaptor: MyFriendProfileActivity.PostListAdaptor,
    val customViewHolder: MyFriendProfileActivity.PostListAdaptor.CustomViewHolder,
    val feedItem: PostListItem,
) : View.OnClickListener {
    /**
     * The icons flip at once, without waiting for either write.
     */
    override fun onClick(view: View?) {
        customViewHolder.img_like.visibility = View.GONE
        customViewHolder.img_like_unlike.visibility = View.VISIBLE
        // Both entries are keyed by ids with "1" as a presence mark, so liking twice leaves one
        // entry each.
        adaptor.activity.myRef.child(
            adaptor.activity.auth.currentUser!!.uid.toString()
        )
            .child("myLikes").child(feedItem.key_id.toString()).setValue("1")

        adaptor.activity.myRefPost.child(feedItem.key_id.toString()).child("likes")
            .child(
                adaptor.activity.auth.currentUser!!.uid.toString()
            ).setValue("1")
    }

}

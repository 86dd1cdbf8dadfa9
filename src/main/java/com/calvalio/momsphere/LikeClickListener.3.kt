package com.calvalio.momsphere

import android.view.View

class LikeClickListener(
    var adaptor: PostCommentsActivity.FriendsListAdaptor,
    var customViewHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder,
    var feedItem: CommentsListItem
) : View.OnClickListener {

    override fun onClick(view : View) {
        // The icons switch before the write, so the row shows as liked at once.
        customViewHolder.img_like.visibility = View.GONE
        customViewHolder.img_like_unlike.visibility = View.VISIBLE

        // The like is stored as "1" under likes, keyed by the current uid. Liking again overwrites
        // the same key.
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

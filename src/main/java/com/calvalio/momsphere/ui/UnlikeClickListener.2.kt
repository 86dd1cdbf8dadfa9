package com.calvalio.momsphere.ui

import android.view.View
import com.calvalio.momsphere.PostListItem

internal class UnlikeClickListener(
    private val adaptor: ProfileFragment.PostListAdaptor,
    private val customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder,
    private val feedItem: PostListItem
) : View.OnClickListener {

    override fun onClick(v: View?) {
        customViewHolder.img_like.visibility = View.VISIBLE
        customViewHolder.img_like_unlike.visibility = View.GONE

        // Removes both entries that LikeClickListener writes, so the user's myLikes and the post's
        // likes stay in step.
        adaptor.fragment.myRef.child(adaptor.fragment.auth.currentUser!!.uid.toString()).child("myLikes").child(
            feedItem.key_id.toString()).removeValue()
        adaptor.fragment.myRefPost.child(feedItem.key_id.toString()).child("likes").child(adaptor.fragment.auth.currentUser!!.uid.toString()).removeValue()

    }

}

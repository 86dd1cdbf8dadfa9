package com.calvalio.momsphere.ui

import android.view.View
import com.calvalio.momsphere.PostListItem

internal class LikeClickListener(
    private val adaptor: ProfileFragment.PostListAdaptor,
    private val customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder,
    private val feedItem: PostListItem
) : View.OnClickListener {

    override fun onClick(v: View?) {
        customViewHolder.img_like.visibility = View.GONE
        customViewHolder.img_like_unlike.visibility = View.VISIBLE
        // The like is stored twice, under the user's myLikes by post key and under the post's
        // likes by uid. Both need a signed-in user.
        adaptor.fragment.myRef.child(adaptor.fragment.auth.currentUser!!.uid.toString()).child("myLikes").child(
            feedItem.key_id.toString()).setValue("1")
        adaptor.fragment.myRefPost.child(feedItem.key_id.toString()).child("likes").child(adaptor.fragment.auth.currentUser!!.uid.toString()).setValue("1")
    }

}

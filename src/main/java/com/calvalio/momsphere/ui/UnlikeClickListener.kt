package com.calvalio.momsphere.ui

import android.view.View
import com.calvalio.momsphere.PostListItem

internal class UnlikeClickListener(private val adaptor: FeedFragment.PostListAdaptor, private val holder: FeedFragment.PostListAdaptor.CustomViewHolder, private val item: PostListItem) :
    View.OnClickListener {
    override fun onClick(view: View) {

        holder.img_like.visibility = View.VISIBLE
        holder.img_like_unlike.visibility = View.GONE

        adaptor.fragment.myRef.child(adaptor.fragment.auth.currentUser!!.uid.toString()).child("myLikes").child(item.key_id.toString()).removeValue()
        adaptor.fragment.myRefPost.child(item.key_id.toString()).child("likes").child(adaptor.fragment.auth.currentUser!!.uid.toString()).removeValue()
    }
}

/*
 * Reverses a like for the current user. As in LikeClickListener, each public constructor fills one
 * adaptor and holder pair, and onClick takes the Feed or Profile path by which pair is set. Both
 * paths show the like icon again at once and issue two removeValue calls without waiting. Neither
 * path sends a notification or touches the author's notification records.
 */
package com.calvalio.momsphere.ui

import android.view.View
import com.calvalio.momsphere.PostListItem

/**
 * Removes both entries that LikeClickListener writes, so the user's myLikes and the post's likes
 * stay in step. One constructor for the Feed rows and one for the Profile rows.
 */
internal class UnlikeClickListener private constructor(
    private val adaptor: FeedFragment.PostListAdaptor?,
    private val holder: FeedFragment.PostListAdaptor.CustomViewHolder?,
    private val profileAdaptor: ProfileFragment.PostListAdaptor?,
    private val customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder?,
    private val item: PostListItem
) : View.OnClickListener {

    /**
     * Used for Feed rows, where the Profile pair stays null.
     */
    constructor(adaptor: FeedFragment.PostListAdaptor, holder: FeedFragment.PostListAdaptor.CustomViewHolder, item: PostListItem) : this(adaptor, holder, null, null, item)

    constructor(adaptor: ProfileFragment.PostListAdaptor, customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder, feedItem: PostListItem) : this(null, null, adaptor, customViewHolder, feedItem)

    /**
     * The !! relies on each constructor setting its holder together with its adaptor.
     */
    override fun onClick(view: View?) {
        if (adaptor != null) {
            unlikeFeedPost(adaptor, holder!!)
        } else {
            unlikeProfilePost(profileAdaptor!!, customViewHolder!!, item)
        }
    }

    private fun unlikeFeedPost(adaptor: FeedFragment.PostListAdaptor, holder: FeedFragment.PostListAdaptor.CustomViewHolder) {

        holder.img_like.visibility = View.VISIBLE
        holder.img_like_unlike.visibility = View.GONE

        // Both removals need a signed-in user, and the !! throws otherwise. Removing an entry that
        // does not exist leaves the database unchanged.
        adaptor.fragment.myRef.child(adaptor.fragment.auth.currentUser!!.uid.toString()).child("myLikes").child(item.key_id.toString()).removeValue()
        adaptor.fragment.myRefPost.child(item.key_id.toString()).child("likes").child(adaptor.fragment.auth.currentUser!!.uid.toString()).removeValue()
    }

    /**
     * Does the same as the Feed path, but on a Profile row's icons.
     */
    private fun unlikeProfilePost(adaptor: ProfileFragment.PostListAdaptor, customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder, feedItem: PostListItem) {
        customViewHolder.img_like.visibility = View.VISIBLE
        customViewHolder.img_like_unlike.visibility = View.GONE

        // Removes both entries that LikeClickListener writes, so the user's myLikes and the post's
        // likes stay in step.
        adaptor.fragment.myRef.child(adaptor.fragment.auth.currentUser!!.uid.toString()).child("myLikes").child(
            feedItem.key_id.toString()).removeValue()
        adaptor.fragment.myRefPost.child(feedItem.key_id.toString()).child("likes").child(adaptor.fragment.auth.currentUser!!.uid.toString()).removeValue()

    }
}

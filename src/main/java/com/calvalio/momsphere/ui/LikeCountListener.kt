/*
 * Counts the child keys of a likes snapshot and puts the total into one post row's like counter,
 * for a Feed row or a Profile row. Only the two public constructors can build it, so exactly one
 * adapter-and-row pair is set, and onDataChange routes on whether the Feed adapter is non-null.
 * Each path first resets the owning fragment's feedsListLikes, a list CommentCountListener also
 * resets. The list therefore reflects whichever listener ran last, not this post alone.
 */
package com.calvalio.momsphere.ui

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.LikesListItem
import com.calvalio.momsphere.ui.FeedFragment.PostListAdaptor

/**
 * Sets the like count to the number of child keys; three likers show "3". One constructor for the
 * Feed rows and one for the Profile rows.
 */
class LikeCountListener private constructor(
    private val adaptor: PostListAdaptor?,
    private val holder: PostListAdaptor.CustomViewHolder?,
    private val profileAdaptor: ProfileFragment.PostListAdaptor?,
    private val customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder?
) : ValueEventListener {

    constructor(adaptor: PostListAdaptor, holder: PostListAdaptor.CustomViewHolder) : this(adaptor, holder, null, null)

    constructor(adaptor: ProfileFragment.PostListAdaptor, customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder) : this(null, null, adaptor, customViewHolder)

    override fun onDataChange(datasnapshot: DataSnapshot) {
        if (adaptor != null) {
            // Non-null whenever adaptor is, because only the Feed constructor sets adaptor and it
            // sets holder too.
            onFeedDataChange(adaptor, holder!!, datasnapshot)
        } else {
            onProfileDataChange(profileAdaptor!!, customViewHolder!!, datasnapshot)
        }
    }

    private fun onFeedDataChange(adaptor: PostListAdaptor, holder: PostListAdaptor.CustomViewHolder, datasnapshot: DataSnapshot) {

                    // A new list per update keeps likes from other rows or earlier snapshots out
                    // of this count.
                    adaptor.fragment.feedsListLikes= ArrayList()
                    for (ds in datasnapshot.getChildren()) {

                        val key_id = ds.getKey()
                        val item = LikesListItem()
                        item.key_id=key_id
                        (adaptor.fragment.feedsListLikes as ArrayList<LikesListItem>).add(item)

                    }

                    // Five child keys give "5"; no children give "0".
                    holder.txt_like_count.setText(""+(adaptor.fragment.feedsListLikes as ArrayList<LikesListItem>).size)


    }

	private fun onProfileDataChange(adaptor: ProfileFragment.PostListAdaptor, customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder, dataSnapshot: DataSnapshot) {

		adaptor.fragment.feedsListLikes = arrayListOf()
		for (likeSnapshot:DataSnapshot in dataSnapshot.children) {
			val key = likeSnapshot.key
			val item = LikesListItem()
			item.key_id = key
			adaptor.fragment.feedsListLikes.add(item)
		}

		customViewHolder.txt_like_count.text  = adaptor.fragment.feedsListLikes.size.toString()

	}

    override fun onCancelled(databaseError: DatabaseError) {
        // Errors are logged only; the shown count stays unchanged.
        Log.e("Error", "Failed to read user", databaseError.toException())
    }

}

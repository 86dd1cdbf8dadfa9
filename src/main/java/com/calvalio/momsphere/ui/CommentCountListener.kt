/*
 * Counts the children of a comments snapshot and writes that number into one post row's comment
 * counter, in either the Feed or the Profile list. The private primary constructor lets a listener
 * hold only a Feed adapter and row, or only a Profile adapter and row. onDataChange picks the path
 * by whether the Feed adapter is set. Both paths rebuild the owning fragment's feedsListLikes
 * list, which LikeCountListener also rebuilds, so that list holds only the last snapshot handled.
 */
package com.calvalio.momsphere.ui

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.LikesListItem
import com.calvalio.momsphere.ui.FeedFragment.PostListAdaptor

/**
 * Shows the comment count as the number of child keys; two comments show "2". One constructor for
 * the Feed rows and one for the Profile rows.
 */
class CommentCountListener private constructor(
    private val adaptor: PostListAdaptor?,
    private val holder: PostListAdaptor.CustomViewHolder?,
    private val profileAdaptor: ProfileFragment.PostListAdaptor?,
    private val customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder?
) : ValueEventListener {

    constructor(adaptor: PostListAdaptor, holder: PostListAdaptor.CustomViewHolder) : this(adaptor, holder, null, null)

    constructor(adaptor: ProfileFragment.PostListAdaptor, customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder) : this(null, null, adaptor, customViewHolder)

    override fun onDataChange(datasnapshot: DataSnapshot) {
        if (adaptor != null) {
            // The Feed constructor always sets holder along with adaptor, so holder!! cannot fail
            // here; when adaptor is null, the Profile constructor supplied both Profile values.
            onFeedDataChange(adaptor, holder!!, datasnapshot)
        } else {
            onProfileDataChange(profileAdaptor!!, customViewHolder!!, datasnapshot)
        }
    }

    private fun onFeedDataChange(adaptor: PostListAdaptor, holder: PostListAdaptor.CustomViewHolder, datasnapshot: DataSnapshot) {

                    // Replaced on every update so the count covers only this snapshot; reusing the
                    // old list would add these keys to counts left by earlier rows.
                    adaptor.fragment.feedsListLikes= ArrayList()
                    for (ds in datasnapshot.getChildren()) {

                        val key_id = ds.getKey()
                        val item = LikesListItem()
                        item.key_id=key_id

                        (adaptor.fragment.feedsListLikes as ArrayList<LikesListItem>).add(item)

                    }
                    // An empty snapshot leaves the fresh list empty and shows "0".
                    holder.txt_com_count.setText(""+(adaptor.fragment.feedsListLikes as ArrayList<LikesListItem>).size)

    }

	private fun onProfileDataChange(adaptor: ProfileFragment.PostListAdaptor, customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder, dataSnapshot: DataSnapshot) {

		adaptor.fragment.feedsListLikes = arrayListOf()
		for (commentSnapshot:DataSnapshot in dataSnapshot.children) {
			val key = commentSnapshot.key
			val item = LikesListItem()
			item.key_id = key
			adaptor.fragment.feedsListLikes.add(item)
		}

		customViewHolder.txt_com_count.text  = adaptor.fragment.feedsListLikes.size.toString()

	}

    override fun onCancelled(databaseError: DatabaseError) {
        // A cancelled read is only logged, and the counter keeps whatever text it had.
        Log.e("Error", "Failed to read user", databaseError.toException())
    }

}

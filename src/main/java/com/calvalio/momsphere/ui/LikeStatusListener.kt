/*
 * Marks one post row as liked by the signed-in user, in the Feed or the Profile list, from a
 * snapshot whose child keys are user ids. onDataChange sends Feed listeners and Profile listeners
 * to separate handlers. The two handlers read the signed-in user through different accessors but
 * swap the same pair of icons.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import android.view.View

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.ui.FeedFragment.PostListAdaptor

/**
 * Each child key is a uid. A match with the signed-in user shows the liked icon. This throws if
 * nobody is signed in. One constructor for the Feed rows and one for the Profile rows.
 */
class LikeStatusListener private constructor(
    private val adaptor: PostListAdaptor?,
    private val holder: PostListAdaptor.CustomViewHolder?,
    private val profileAdaptor: ProfileFragment.PostListAdaptor?,
    private val customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder?
) : ValueEventListener {

    constructor(adaptor: PostListAdaptor, holder: PostListAdaptor.CustomViewHolder) : this(adaptor, holder, null, null)

    constructor(adaptor: ProfileFragment.PostListAdaptor, customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder) : this(null, null, adaptor, customViewHolder)

    override fun onDataChange(datasnapshot: DataSnapshot) {
        if (adaptor != null) {
            onFeedDataChange(adaptor, holder!!, datasnapshot)
        } else {
            onProfileDataChange(profileAdaptor!!, customViewHolder!!, datasnapshot)
        }
    }

    private fun onFeedDataChange(adaptor: PostListAdaptor, holder: PostListAdaptor.CustomViewHolder, datasnapshot: DataSnapshot) {
                    // The signed-in user is read inside the loop, so an empty snapshot returns
                    // without touching auth and cannot throw.
                    for (ds in datasnapshot.getChildren()) {
                        val key_id = ds.key
                        if (key_id == adaptor.fragment.auth.currentUser!!.uid) {
                            // Only this switch is ever made; when no key matches, both icons keep
                            // the visibility they already had.
                            holder.img_like.visibility=View.GONE
                            holder.img_like_unlike.visibility=View.VISIBLE
                        }
                    }
    }

	private fun onProfileDataChange(adaptor: ProfileFragment.PostListAdaptor, customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder, dataSnapshot: DataSnapshot) {

		for (likeSnapshot:DataSnapshot in dataSnapshot.children) {
			val user_id = likeSnapshot.key

			// Keys are unique within one snapshot, so at most one child can match.
			if (user_id == ProfileFragment.getAuth(adaptor.fragment).currentUser!!.uid.toString()) {
				customViewHolder.img_like.visibility = View.GONE
				customViewHolder.img_like_unlike.visibility = View.VISIBLE

			}

		}

	}

    override fun onCancelled(databaseError: DatabaseError) {
        // Failures only reach the log, leaving both icons as they were.
        Log.e("Error", "Failed to read user", databaseError.toException())
    }

}

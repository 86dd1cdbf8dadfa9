package com.calvalio.momsphere.ui

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.LikesListItem

/**
 * Sets the like count to the number of child keys; three likers show "3".
 */
class LikeCountListener(private val adaptor: ProfileFragment.PostListAdaptor, private val customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder) : ValueEventListener {


	override fun onDataChange(dataSnapshott: DataSnapshot) {

		// Rebuilt from scratch on every change, so the count matches the current snapshot and an
		// empty node shows "0".
		adaptor.fragment.feedsListLikes = arrayListOf()
		for (attachmentSnapshot:DataSnapshot in dataSnapshott.children) {
			val key = attachmentSnapshot.key
			val utils1 = LikesListItem()
			utils1.key_id = key
			(adaptor.fragment.feedsListLikes as ArrayList<LikesListItem>).add(utils1)
		}

		customViewHolder.txt_like_count.text  = (adaptor.fragment.feedsListLikes as ArrayList<LikesListItem>).size.toString()

	}

	override fun onCancelled(error: DatabaseError) {
		Log.e("Error", "Failed to read user", error.toException())
	}


}

package com.calvalio.momsphere.ui

import android.util.Log
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Shows the liked icon when the signed-in user's id is among the child keys of the likes node.
 */
class LikeStatusListener(private val adaptor: ProfileFragment.PostListAdaptor, private val customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder) : ValueEventListener {


	override fun onDataChange(dataSnapshott: DataSnapshot) {

		// Only ever switches to the liked state. If the id is absent, both icons keep their
		// current visibility.
		for (attachmentsnapshot:DataSnapshot in dataSnapshott.children) {
			val user_id = attachmentsnapshot.key

			if (user_id == ProfileFragment.getAuth(adaptor.fragment).currentUser!!.uid.toString()) {
				customViewHolder.img_like.visibility = View.GONE
				customViewHolder.img_like_unlike.visibility = View.VISIBLE

			}

		}

	}

	override fun onCancelled(error: DatabaseError) {
		Log.e("Error", "Failed to read user", error.toException())
	}


}

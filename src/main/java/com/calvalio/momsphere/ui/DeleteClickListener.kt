package com.calvalio.momsphere.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Confirm button of the delete dialog. Reaches the fragment's references, the post and the
 * signed-in user through the listener chain.
 */
class DeleteClickListener(val itemClickListener : PopupItemClickListener, private val alertDialog:AlertDialog) : View.OnClickListener {

	// The first link of the chain CommentsDeleteListener reads up to the fragment.
	val outer get() = itemClickListener


	/**
	 * The comments and friends listeners are only registered here. Their callbacks run after this
	 * method returns; CommentsDeleteListener removes the post once it has read the comments.
	 */
	override fun onClick(v: View?) {

		//get the comments of the post
		itemClickListener.menuClickListener.postListener.adaptor.fragment.myRefPost.child(itemClickListener.menuClickListener.postListener.feedItem.key_id.toString()).child("comments").addValueEventListener(
			CommentsDeleteListener(this)
		)
		//Delete User MetaData for Likes
		itemClickListener.menuClickListener.postListener.adaptor.fragment.myRef.child(ProfileFragment.getAuth(itemClickListener.menuClickListener.postListener.adaptor.fragment).currentUser!!.uid).child("myLikes").child(itemClickListener.menuClickListener.postListener.feedItem.key_id.toString()).removeValue()
		//Delete User MetaData for post
		itemClickListener.menuClickListener.postListener.adaptor.fragment.myRef.child(ProfileFragment.getAuth(itemClickListener.menuClickListener.postListener.adaptor.fragment).currentUser!!.uid).child("postMetaData").child(itemClickListener.menuClickListener.postListener.feedItem.key_id.toString()).removeValue()
		//Delete User MetaData for Friends
		itemClickListener.menuClickListener.postListener.adaptor.fragment.myRef.child(ProfileFragment.getAuth(itemClickListener.menuClickListener.postListener.adaptor.fragment).currentUser!!.uid).child("myFriendsMetaData").addValueEventListener(
			FriendsListener(this)
		)
		// Closes without waiting for any delete to finish.
		alertDialog.dismiss()
	}
}

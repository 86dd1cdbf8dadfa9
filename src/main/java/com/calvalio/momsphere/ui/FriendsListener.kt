/*
 * Removes the deleted post's key from the postMetaData of each friend listed under the current
 * user's myFriendsMetaData, reaching the database and the post through the DeleteClickListener
 * chain.
 */
package com.calvalio.momsphere.ui

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class FriendsListener(private val deleteListener : DeleteClickListener) : ValueEventListener {


	override fun onCancelled(error: DatabaseError) {
		TODO("Not yet implemented")
	}

	override fun onDataChange(snapshot: DataSnapshot) {

		// Each child key is used as a user id under myRef; with no children, nothing is removed.
		for (friendSnapshot in snapshot.children){
				//Delete the post from each friend's metadata
				deleteListener.itemClickListener.menuClickListener.postListener.adaptor.fragment.myRef.child(friendSnapshot.key.toString()).child("postMetaData").child(deleteListener.itemClickListener.menuClickListener.postListener.feedItem.key_id.toString()).removeValue()


		}

	}

}

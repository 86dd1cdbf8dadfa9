/*
 * Middle stage of the feed's visibility check: given a post's node, it shows the card for the
 * signed-in user's own posts. For other authors it hands off to FriendMetaDataListener, which
 * reads the author's metadata.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ParentCheckListener(val exists: PostExistsListener): ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {

        // A missing post node changes nothing.
        if (dataSnapshot.exists()) {

            // The current user's own posts are always shown; others depend on the poster's friend metadata
            if (dataSnapshot.child("parent_id").getValue(String::class.java).equals(exists.adapter.fragment.auth.currentUser!!.uid.toString())) {
                exists.customViewHolder.card_view.visibility = View.VISIBLE
            } else {
                // addValueEventListener keeps this listener registered, so later metadata changes
                // run the show or hide decision again for this card.
                exists.adapter.fragment.myRef.child(dataSnapshot.child("parent_id").getValue(String::class.java)!!).child("myFriendsMetaData").addValueEventListener(FriendMetaDataListener(this))
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

/*
 * Last stage of the feed's visibility check: it reads the post author's myFriendsMetaData node and
 * shows or hides that post's card. It reaches the card through the ParentCheckListener and
 * PostExistsListener it was built from.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class FriendMetaDataListener(val parentCheck: ParentCheckListener) :ValueEventListener{

    override fun onDataChange(dataSnapshot: DataSnapshot) {

        // A missing metadata node leaves the card's visibility as it was.
        if (dataSnapshot.exists()) {

            // A metadata value of "0" hides the post card
            for (data in dataSnapshot.children) {

                // Every child rewrites the same card's visibility, so the last child read decides:
                // for children "0" then "1", the card ends up visible.
                if (data.getValue(String::class.java) == "0") {
                    parentCheck.exists.customViewHolder.card_view.visibility = View.GONE
                } else {
                    parentCheck.exists.customViewHolder.card_view.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

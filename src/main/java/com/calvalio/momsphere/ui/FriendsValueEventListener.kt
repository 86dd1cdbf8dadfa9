/*
 * Rebuilds the fragment's user list from a snapshot each time it fires: it assigns a fresh
 * feedsList holding one item per child key and installs a new FriendsListAdaptor on the fragment's
 * recyclerView. It reaches the fragment and the dialog's context only through the
 * FriendsFilterClickListener that created it.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class FriendsValueEventListener(private val clickListener: FriendsFilterClickListener) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        clickListener.fragment.feedsList = ArrayList()
        for (keySnapshot in dataSnapshot.children) {
            val key = keySnapshot.key

            // The signed-in user's own key is skipped; with no signed-in user the !! throws.
            if (key != clickListener.fragment.auth.currentUser!!.uid) {
                val friendsListItem = FrinedsListItem()
                friendsListItem.key_id = key
                clickListener.fragment.feedsList!!.add(friendsListItem)
            }
        }
        clickListener.fragment.friendsListAdaptor = clickListener.fragment.FriendsListAdaptor(clickListener.dialogView.context, clickListener.fragment.feedsList!!)
        clickListener.fragment.recyclerView.adapter = clickListener.fragment.friendsListAdaptor
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

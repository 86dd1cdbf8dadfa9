/*
 * Rebuilds the owner fragment's user list from every child under myRef each time the listener
 * attached by MyRefFilterClickListener fires. It leaves out the signed-in user and binds a new
 * adapter. A read failure is only logged.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.util.ArrayList

class MyRefValueListener(private val listener: MyRefFilterClickListener) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        // Failed to read value
        Log.e("Error", "Failed to read user", error.toException())
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {

        // Unlike the lives-in listener, this does not check for an empty snapshot. An empty result
        // binds an empty adapter and leaves the list and empty-text visibility as they were.
        listener.owner.feedsList = ArrayList<FrinedsListItem>()
        for (childSnapshot in dataSnapshot.children) {
            val user_key = childSnapshot.key
            if (user_key != listener.owner.auth.currentUser!!.uid) {

                val friendsListItem = FrinedsListItem()
                 friendsListItem.key_id = user_key
                 listener.owner.feedsList!!.add(friendsListItem)

            }
        }
        listener.owner.friendsListAdaptor = listener.owner.FriendsListAdaptor(listener.dialogView.context, listener.owner.feedsList!!)
        listener.owner.recyclerView.adapter = listener.owner.friendsListAdaptor
    }


}

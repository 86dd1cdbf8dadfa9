/*
 * Fills the owner fragment's user list from the one-off lives_in query started by
 * LivesInFilterClickListener. Each matching user's key becomes a FrinedsListItem, except the
 * signed-in user, and a fresh adapter is bound. An empty result hides the list and shows the empty
 * text instead. Cancellation is ignored.
 */
package com.calvalio.momsphere.ui

import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.util.ArrayList

class LivesInValueListener(private val listener: LivesInFilterClickListener) : ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError) {

    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
                            listener.owner.recyclerView.visibility = View.VISIBLE
                            listener.owner.txt_empty.visibility = View.GONE

                            // A new list replaces the old one so results from an earlier filter
                            // don't linger. For example, three matches that include the signed-in
                            // user leave two items.
                            listener.owner.feedsList = ArrayList<FrinedsListItem>()
                            for (childSnapshot in dataSnapshot.children) {
                                val user_key = childSnapshot.key
                                if (user_key != listener.owner.auth.currentUser!!.uid) {

                                    val friendsListItem = FrinedsListItem()
                                    friendsListItem.key_id = user_key
                                    listener.owner.feedsList!!.add(friendsListItem)

                                }
                            }
                            listener.owner.friendsListAdaptor =  listener.owner.FriendsListAdaptor(listener.dialogView.context, listener.owner.feedsList!!)
                            listener.owner.recyclerView.adapter = listener.owner.friendsListAdaptor
        }
        else {
            listener.owner.recyclerView.visibility = View.GONE
            listener.owner.txt_empty.visibility = View.VISIBLE
        }
    }
}

/*
 * Reacts to a GeoFire location query for a NearbyFilterClickListener. Each user key that enters
 * the query area is added to the owner fragment's list, which is then shown. Only entry events
 * change the list, because exit, move, ready and error events do nothing. So the list only grows
 * while the query runs.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import android.view.View
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQueryDataEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

class GeoFilterQueryListener(private val listener : NearbyFilterClickListener) : GeoQueryDataEventListener {
    override fun onDataEntered(dataSnapshot: DataSnapshot?, location: GeoLocation?) {

        Log.i("geoQuery", dataSnapshot!!.key.toString())

        if (dataSnapshot.exists()) {
            listener.owner.recyclerView.visibility = View.VISIBLE
            listener.owner.txt_empty.visibility = View.GONE
            val key = dataSnapshot.key
            // The signed-in user's own key is skipped so they are never suggested to themselves.
            // This needs a signed-in user and a feedsList that already exists.
            if (key != listener.owner.auth.currentUser!!.uid) {

                Log.i("geoQuerykey", key.toString())

                val friendsListItem = FrinedsListItem()
                friendsListItem.key_id = key
                listener.owner.feedsList!!.add(friendsListItem)
            }

        }
        else {
            listener.owner.recyclerView.visibility = View.GONE
            listener.owner.txt_empty.visibility = View.VISIBLE
        }
        // The adapter is rebuilt after every entry, so N entered keys rebind the list N times.
        listener.owner.friendsListAdaptor = listener.owner.FriendsListAdaptor(listener.dialogView.context, listener.owner.feedsList!!)
        listener.owner.recyclerView.adapter = listener.owner.friendsListAdaptor

    }

    override fun onDataExited(dataSnapshot: DataSnapshot?) {

    }

    override fun onDataMoved(dataSnapshot: DataSnapshot?, location: GeoLocation?) {

    }

    override fun onDataChanged(dataSnapshot: DataSnapshot?, location: GeoLocation?) {

        Log.i("geoQuery", dataSnapshot!!.key.toString())

        Log.i("log4", "log4")

    }

    override fun onGeoQueryReady() {

    }

    override fun onGeoQueryError(error: DatabaseError?) {

    }
}

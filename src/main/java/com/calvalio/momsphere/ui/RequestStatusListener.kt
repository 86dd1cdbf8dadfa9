/*
 * Marks a suggestion row as already requested. For each child key in the snapshot, it listens to
 * the current user's requestMetaData and switches the row from the add icon to the requested icon
 * when that key appears there. An empty snapshot instead shows line_suggest.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.LiveListener

class RequestStatusListener(
    private val adaptor: SuggestionsFragment.FriendsListAdaptor,
    private val customViewHolder: SuggestionsFragment.FriendsListAdaptor.CustomViewHolder
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // The row's listeners from the previous call go first, so they don't pile up.
        customViewHolder.liveRequests.onEach { it.release() }.clear()
        if (dataSnapshot.exists()) {
            for (ds in dataSnapshot.children) {
                // Each child key registers its own listener on the current user's requestMetaData,
                // and it keeps firing on later changes until this listener is called again.
                LiveListener().also { customViewHolder.liveRequests.add(it) }.attach(adaptor.fragment.myRef.child(
                    SuggestionsFragment.getAuth(adaptor.fragment).currentUser!!.uid.toString())
                    .child("requestMetaData"), object : ValueEventListener {
                        override fun onDataChange(requestsSnapshot: DataSnapshot) {
                            if (requestsSnapshot.exists()) {
                                for (dss in requestsSnapshot.children) {
                                    // A match only moves the row to the requested state; no branch
                                    // here shows img_add again or hides img_requested.
                                    if (ds.key.toString() == dss.key.toString()) {
                                        customViewHolder.img_add.visibility = View.GONE
                                        customViewHolder.img_requested.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) { //Handle possible errors.
                            Log.e("Error", "Failed to read user", databaseError.toException())
                        }
                    })
            }
        } else {
            customViewHolder.line_suggest.visibility = View.VISIBLE
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

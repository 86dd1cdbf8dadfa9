/*
 * First stage of the feed's visibility check: once the snapshot shows the item exists, it watches
 * the post's node under myRefPost with a ParentCheckListener.
 */
package com.calvalio.momsphere.ui

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import android.util.Log
import com.calvalio.momsphere.PostListItem

class PostExistsListener(val adapter: FeedFragment.PostListAdaptor, val feedItem: PostListItem, val customViewHolder: FeedFragment.PostListAdaptor.CustomViewHolder):ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {

            // Registration goes through the view holder's liveParentCheck, and the post node is
            // looked up by the item's key_id.
            customViewHolder.liveParentCheck.attach(adapter.fragment.myRefPost.child("${feedItem.key_id}"), ParentCheckListener(this))

        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

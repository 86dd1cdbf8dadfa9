/*
 * Switches a post row's like icons to the liked state when the current user's uid appears among
 * the keys of the likes snapshot.
 */
package com.calvalio.momsphere

import android.util.Log
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class LikeStatusListener(
    val adaptor: MyFriendProfileActivity.PostListAdaptor,
    val customViewHolder: MyFriendProfileActivity.PostListAdaptor.CustomViewHolder,
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // This only ever turns the liked state on. When the uid is absent, the icons are left as
        // they were, and nothing here sets them back to unliked. currentUser!! throws when no user
        // is signed in.
        for (likeSnapshot in dataSnapshot.children) {
            val key_id = likeSnapshot.key
            if(key_id == adaptor.activity.auth.currentUser!!.uid.toString()){
                customViewHolder.img_like.visibility = View.GONE
                customViewHolder.img_like_unlike.visibility = View.VISIBLE

            }
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        // Failed to read value
        Log.e("Error", "Failed to read user", databaseError.toException())
    }

}

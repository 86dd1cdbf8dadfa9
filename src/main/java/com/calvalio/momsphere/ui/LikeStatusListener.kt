package com.calvalio.momsphere.ui

import android.util.Log
import android.view.View

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.ui.FeedFragment.PostListAdaptor

/**
 * Each child key is a uid. A match with the signed-in user shows the liked icon. This throws if
 * nobody is signed in.
 */
class LikeStatusListener(private val adaptor: PostListAdaptor, private val holder: PostListAdaptor.CustomViewHolder) : ValueEventListener {
    override fun onDataChange(datasnapshot: DataSnapshot) {
                    for (ds in datasnapshot.getChildren()) {
                        val key_id = ds.key
                        if (key_id == adaptor.fragment.auth.currentUser!!.uid) {
                            holder.img_like.visibility=View.GONE
                            holder.img_like_unlike.visibility=View.VISIBLE
                        }
                    }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        Log.e("Error", "Failed to read user", databaseError.toException())
    }

}

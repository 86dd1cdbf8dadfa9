/*
 * Swaps img_like for img_like_unlike when the signed-in user's uid is one of the child keys of the
 * likes snapshot it receives.
 */
package com.calvalio.momsphere

import android.util.Log
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor
import com.calvalio.momsphere.PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder

class  CurrentUserLikeChecker internal constructor(val outer: ReplyCommentsListAdaptor,  private val customViewHolder: CustomViewHolder) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Each child key is compared as a uid, and a match hides img_like and shows
        // img_like_unlike.
        for (snapshot in dataSnapshot.children) {
            if (snapshot.key
                    .equals(outer.outer.outer.auth.getCurrentUser()!!.uid.toString())
            ) {
                // With no match neither icon's visibility is touched, so both keep the state they
                // had before.
                customViewHolder!!.img_like.visibility =
                    View.GONE
                customViewHolder!!.img_like_unlike.visibility =
                    View.VISIBLE
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

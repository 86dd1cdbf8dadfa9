/*
 * Fills one row of a reply comment's likes list from a user record read from the Firebase Realtime
 * Database. It sets the username text and, when present, loads the profile picture.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

class ReplyLikesUserValueListener(private val customViewHolder: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.LikesListAdaptor.CustomViewHolder) :ValueEventListener{
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // The !! throws if the record has no username child, which is also the case when the
        // snapshot does not exist.
        customViewHolder.txt_name.text = dataSnapshot.child("username").getValue(String::class.java)!!
        // A null or empty profile_pic leaves the avatar image as it was, with no load started.
        if (dataSnapshot.child("profile_pic").getValue(String::class.java) != null && !dataSnapshot.child("profile_pic").getValue(String::class.java).toString().isEmpty()) {
            // Picasso shows the placeholder avatar while loading and scales the picture to 142 by
            // 142 pixels.
            Picasso.get().load(dataSnapshot.child("profile_pic").getValue(String::class.java).toString()).resize(142, 142).placeholder(R.drawable.avatar).into(customViewHolder.profile_image)

        }

    }
    override fun onCancelled(error: DatabaseError) {
        // A cancelled read is only logged, and the row stays unchanged.
        Log.e("Error", "Failed to read user", error.toException())
    }
}

/*
 * Fills one row of the likes list with a user's name and profile picture, read from that user's
 * database node.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import com.calvalio.momsphere.R

class LikesUserValueListener(val customViewHolder: FeedFragment.PostListAdaptor.LikesListAdaptor.CustomViewHolder) :ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {

        customViewHolder.txt_name.text = dataSnapshot.child("username").getValue(String::class.java)!!
        // The picture is loaded only for a non-null, non-empty URL; otherwise the row keeps its
        // current image.
        if(dataSnapshot.child("profile_pic").getValue(String::class.java)!= null &&  "${dataSnapshot.child("profile_pic").getValue(String::class.java)}".isNotEmpty()) {
            // Picasso resizes the image to 142 by 142 and shows the avatar drawable while it
            // loads.
            Picasso.get().load("${dataSnapshot.child("profile_pic").getValue(String::class.java)}")
                .resize(142,142)
                .placeholder(R.drawable.avatar)
                .into(customViewHolder.profile_image)
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

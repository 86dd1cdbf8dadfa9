/*
 * Binds one row of a post's likes list from a user's database record. The username fills the name
 * text, and profile_pic, when set, is loaded into the avatar image.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import com.calvalio.momsphere.R

class LikesValueListener(private val holder: ProfileFragment.PostListAdaptor.LikesListAdaptor.CustomViewHolder) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // The non-null assertion means a record without username throws here instead of leaving
        // the name blank.
        holder.txt_name.text = dataSnapshot.child("username").getValue(String::class.java)!!

        // The avatar is loaded only when profile_pic is present and non-empty, at 142x142 pixels,
        // with the avatar placeholder shown while loading.
        if (!dataSnapshot.child("profile_pic").getValue(String::class.java).isNullOrEmpty()) {
            Picasso.get().load(dataSnapshot.child("profile_pic").getValue(String::class.java).toString())
                .resize(142, 142).placeholder(R.drawable.avatar)
                .into(holder.profile_image)
        }
    }

    /**
     * A failed read is only logged.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        Log.e("Error", "Failed to read user", databaseError.toException())
    }
}

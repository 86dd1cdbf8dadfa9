/*
 * Fills one row of a post's likes list from a user snapshot. The username goes into the name view,
 * and a non-empty profile_pic URL is loaded by Picasso at 142 by 142 pixels with the avatar as
 * placeholder.
 */
package com.calvalio.momsphere

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

class LikesValueListener(
    private val customViewHolder: MyFriendProfileActivity.PostListAdaptor.LikesListAdaptor.CustomViewHolder
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // The !! requires username to be present; a missing one throws.
        customViewHolder.txt_name.text =
            dataSnapshot.child("username").getValue(String::class.java)!!

        // Without a usable URL the image view keeps what it had.
        if (dataSnapshot.child("profile_pic")
                .getValue(String::class.java) != null && dataSnapshot.child("profile_pic")
                .getValue(String::class.java).toString().isNotEmpty()
        ) {
            Picasso.get().load(
                dataSnapshot.child("profile_pic").getValue(String::class.java).toString()
            ).resize(142, 142).placeholder(R.drawable.avatar)
                .into(customViewHolder.profile_image)
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

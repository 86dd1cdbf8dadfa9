/*
 * Fills one likes-list row from a user record read from the Firebase Realtime Database. The
 * username goes into the name text, and a non-empty profile picture URL is loaded into the avatar
 * image.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

class LikesUserValueListener(private val customViewHolder: PostCommentsActivity.FriendsListAdaptor.LikesListAdaptor.CustomViewHolder) :ValueEventListener{
    override fun onDataChange(dataSnapshot: DataSnapshot) {

        // The !! throws if the record has no username child, which is also the case when the
        // snapshot does not exist.
        customViewHolder.txt_name.text = dataSnapshot.child("username").getValue(String::class.java)!!
        if (dataSnapshot.child("profile_pic").getValue(String::class.java) != null && !dataSnapshot.child("profile_pic").getValue(String::class.java).toString().isEmpty()) {
            // Picasso shows the placeholder avatar while loading and scales the picture to 142 by
            // 142 pixels.
            Picasso.get().load(dataSnapshot.child("profile_pic").getValue(String::class.java).toString()).resize(142, 142).placeholder(R.drawable.avatar).into(customViewHolder.profile_image)

        }



    }
    override fun onCancelled(error: DatabaseError) {
        // A cancelled read is only logged, and the row keeps what it already showed.
        Log.e("Error", "Failed to read user", error.toException())
    }
}

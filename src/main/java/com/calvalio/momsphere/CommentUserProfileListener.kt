/*
 * Fills a comment row's author name and avatar from the author's user node and wires taps on both.
 * It reaches the row through the CommentUserListener and keeps the comment snapshot for the click
 * handlers.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

class CommentUserProfileListener(
    var commentUserListener: CommentUserListener,var dataSnapshot: DataSnapshot
) : ValueEventListener {

    // The comment-row binder as UsernameClickListener names it.
    val commentsListener get() = commentUserListener

    override fun onDataChange(userSnapshot: DataSnapshot) {

        commentUserListener.customViewHolder.txt_name.setText("${userSnapshot.child("username").getValue(String::class.java)}")

        // A load happens only when profile_pic is non-null and non-empty; otherwise the image view
        // keeps its current drawable.
        if(userSnapshot.child("profile_pic").getValue(String::class.java)!=null && "${userSnapshot.child("profile_pic").getValue(String::class.java)}".length!=0){
            Picasso.get().load("${userSnapshot.child("profile_pic").getValue(String::class.java)}").resize(142,142).placeholder(R.drawable.avatar).into(commentUserListener.customViewHolder.profile_image)
        }
        // Both click handlers get this listener so they can read the row holder and the comment's
        // comment_by.
        commentUserListener.customViewHolder.txt_name.setOnClickListener(UsernameClickListener(this@CommentUserProfileListener))

        commentUserListener.customViewHolder.profile_image.setOnClickListener(ProfileClickListener(this@CommentUserProfileListener))
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }

}

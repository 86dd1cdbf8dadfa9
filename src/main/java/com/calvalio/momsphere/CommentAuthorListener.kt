/*
 * Handles the read of a comment author's user record for one reply row. It puts the username into
 * the row's name view, loads the profile picture when one is set, and makes both the name and the
 * avatar open MyFriendProfileActivity. The profile's "id" extra comes from the reply snapshot's
 * comment_by, not from the user record. The "name" extra is whatever the name view shows at click
 * time.
 */
package com.calvalio.momsphere

import android.content.Intent
import android.util.Log
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

/**
 * Fills a reply row with its author's name and avatar. snapshot is the reply itself, and
 * userSnapshot is the author's user record.
 */
class CommentAuthorListener(private val userListener: CommentOwnerListener, private val snapshot: DataSnapshot) : ValueEventListener {
    override fun onDataChange(userSnapshot: DataSnapshot) {
        // A missing username shows as the text "null", because toString on a null String? gives
        // "null".
        userListener.customViewHolder.txt_name.text = userSnapshot.child("username").getValue(String::class.java).toString()
        // The picture is loaded only for a non-null, non-empty value. Otherwise the image view
        // keeps whatever it already shows.
        if (userSnapshot.child("profile_pic").getValue(String::class.java) != null && !userSnapshot.child("profile_pic").getValue(String::class.java).toString().isEmpty()) {
            // Resized to 142x142 pixels, with the avatar drawable shown until the image loads.
            Picasso.get().load(userSnapshot.child("profile_pic").getValue(String::class.java).toString()).resize(142, 142).placeholder(R.drawable.avatar).into(userListener.customViewHolder.profile_image)

        }
        // The name and avatar get identical handlers, so either one opens the same profile.
        userListener.customViewHolder.txt_name.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(userListener.adaptor.view!!.context, MyFriendProfileActivity::class.java)
                intent.putExtra("id", snapshot.child("comment_by").getValue(String::class.java).toString())
                intent.putExtra("name", userListener.customViewHolder.txt_name.text)
                userListener.adaptor.view!!.context.startActivity(intent)
            }
        })
        userListener.customViewHolder.profile_image.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(userListener.adaptor.view!!.context, MyFriendProfileActivity::class.java)
                intent.putExtra("id", snapshot.child("comment_by").getValue(String::class.java).toString())
                intent.putExtra("name", userListener.customViewHolder.txt_name.text)
                userListener.adaptor.view!!.context.startActivity(intent)
            }
        })
    }
    /**
     * A failed read is only logged, and the row keeps its current content.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

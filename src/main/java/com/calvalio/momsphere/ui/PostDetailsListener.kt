/*
 * Fills a post row once the author's user record arrives. The post snapshot captured earlier
 * supplies type, description and timestamp, while userSnapshot supplies username and avatar. Image
 * posts and other posts differ only in how the description text is built and which click listeners
 * are attached. Both write into the holder of the enclosing PostDataListener and pass themselves
 * to those listeners, which read snapshot back for parent_id.
 */
package com.calvalio.momsphere.ui

import android.graphics.Color
import android.text.Html
import android.util.Log
import android.view.View
import com.github.marlonlom.utilities.timeago.TimeAgo
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import com.calvalio.momsphere.R

/**
 * snapshot is the post record; it stays public so the click listeners can read parent_id from it
 * on tap.
 */
class PostDetailsListener(val outer: PostDataListener, val snapshot: DataSnapshot) : ValueEventListener {
    override fun onDataChange(userSnapshot: DataSnapshot) {
        // Image posts prefix the description with the author's name in bold. Other posts show the
        // description alone and use different click listeners. Both skip an empty profile_pic.
        if (snapshot.child("post_type").getValue(String::class.java).equals("image")) {
            // A missing or empty post_desc hides the
            // description view.
            if (snapshot.child("post_desc").getValue(String::class.java)?.isEmpty() == true) {
                outer.holder!!.txt_des.visibility = View.GONE
            } else if (snapshot.child("post_desc").getValue(String::class.java) != null) {
                outer.holder.txt_des.visibility = View.VISIBLE
            } else {
                outer.holder.txt_des.visibility = View.GONE
            }

            // fromHtml shows the username in bold, a space, then the description, so <b>name</b>
            // text reads as name in bold followed by text.
            val sourceString = "<b>" + userSnapshot.child("username").getValue(String::class.java).toString() + "</b> " + snapshot.child("post_desc").getValue(String::class.java)

            outer.holder.txt_name.text = userSnapshot.child("username").getValue(String::class.java).toString()
            outer.holder.txt_des.text = Html.fromHtml(sourceString)
            // created_at is treated as seconds and multiplied by 1000 into the milliseconds
            // TimeAgo.using takes; a missing created_at throws at the assertion.
            outer.holder.txt_date.text = TimeAgo.using(snapshot.child("created_at").getValue(Long::class.java)!!*1000)

            // Both branches set up the expandable description identically: three lines, with grey
            // Read More and Read Less labels.
            outer.holder.txt_des.setShowingLine(3)
            outer.holder.txt_des.addShowMoreText("Read More")
            outer.holder.txt_des.addShowLessText("Read Less")
            outer.holder.txt_des.setShowMoreColor(Color.GRAY)
            outer.holder.txt_des.setShowLessTextColor(Color.GRAY)

            if (!userSnapshot.child("profile_pic").getValue(String::class.java).isNullOrEmpty()) {
                Picasso.get().load(userSnapshot.child("profile_pic").getValue(String::class.java).toString())
                    .resize(142, 142).placeholder(R.drawable.avatar)
                    .into(outer.holder.profile_image)
            }
            // Image posts get the image-specific listeners; each holds this instance to reach
            // snapshot and the holder when tapped.
            outer.holder.txt_name.setOnClickListener(PostImageNameClickListener(this))
            outer.holder.profile_image.setOnClickListener(PostImageAvatarClickListener(this))

        } else {

            if (snapshot.child("post_desc").getValue(String::class.java)?.isEmpty() == true) {
                outer.holder.txt_des.visibility = View.GONE
            } else if (snapshot.child("post_desc").getValue(String::class.java) != null) {
                outer.holder.txt_des.visibility = View.VISIBLE
            } else {
                outer.holder.txt_des.visibility = View.GONE
            }

            // No name prefix here, and orEmpty turns a missing description into an empty string
            // before fromHtml.
            val sourceString = snapshot.child("post_desc").getValue(String::class.java).orEmpty()
            outer.holder.txt_name.text = userSnapshot.child("username").getValue(String::class.java).toString()
            outer.holder.txt_des.text = Html.fromHtml(sourceString)
            outer.holder.txt_date.text = TimeAgo.using(snapshot.child("created_at").getValue(Long::class.java)!!*1000)

            outer.holder.txt_des.setShowingLine(3)
            outer.holder.txt_des.addShowMoreText("Read More")
            outer.holder.txt_des.addShowLessText("Read Less")
            outer.holder.txt_des.setShowMoreColor(Color.GRAY)
            outer.holder.txt_des.setShowLessTextColor(Color.GRAY)

            // Same null-or-empty test as the image branch, written as two nested checks.
            if (userSnapshot.child("profile_pic").getValue(String::class.java) != null) {
                if (!userSnapshot.child("profile_pic").getValue(String::class.java).toString().isEmpty()) {
                    Picasso.get().load(userSnapshot.child("profile_pic").getValue(String::class.java).toString())
                        .resize(142, 142).placeholder(R.drawable.avatar)
                        .into(outer.holder.profile_image)
                }
            }
            // Non-image posts get the plain name and avatar listeners.
            outer.holder.txt_name.setOnClickListener(PostNameClickListener(this))
            outer.holder.profile_image.setOnClickListener(PostAvatarClickListener(this))
        }
    }

    /**
     * Failure is only logged; the row keeps its earlier content.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        Log.e("Error", "Failed to read user", databaseError.toException())
    }
}

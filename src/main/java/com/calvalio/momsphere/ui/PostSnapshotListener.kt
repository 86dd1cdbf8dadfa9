/*
 * Fills one feed row when the author's user record arrives, combining it with the post snapshot
 * captured at construction. username and profile_pic come from the received dataSnapshot, while
 * post_type, post_desc and created_at come from the stored snapshot. Image posts show a bold,
 * escaped username before the description and get the Image click listeners; every other type
 * shows the description alone and gets the Text ones. Both branches set the description's
 * visibility, the relative date, the collapsible description and the avatar the same way.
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

class PostSnapshotListener(
    private val binder: FeedFragment.PostListAdaptor.PostBinder,
    private val snapshot: DataSnapshot
) : ValueEventListener {
    // The names the author name and avatar click listeners read.
    val owner get() = binder
    /**
     * Typed as nullable, yet it returns the non-null snapshot passed to the constructor.
     */
    val postSnapshot: DataSnapshot? get() = snapshot

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (snapshot.child("post_type").getValue(String::class.java) == "image") {
            // An empty post_desc hides the description, a non-empty one shows it, and a null one
            // also hides it; for example "" gives GONE and "hi" gives VISIBLE.
            if (snapshot.child("post_desc").getValue(String::class.java)?.isEmpty() == true) {
                binder.customViewHolder.txt_des.visibility = View.GONE
            } else if (snapshot.child("post_desc").getValue(String::class.java) != null) {
                binder.customViewHolder.txt_des.visibility = View.VISIBLE
            } else {
                binder.customViewHolder.txt_des.visibility = View.GONE
            }
            // The username is HTML-escaped so its characters appear literally inside the bold
            // tags, while post_desc is appended as-is and any markup in it is rendered by
            // Html.fromHtml; e.g. username a<b and desc hi give <b>a&lt;b</b> hi.
            val des = "<b>" + Html.escapeHtml(
                dataSnapshot.child("username")
                    .getValue(String::class.java)
                    .toString()
            ) + "</b> " + snapshot.child("post_desc")
                .getValue(String::class.java)
            binder.customViewHolder.txt_name.text =
                dataSnapshot.child("username")
                    .getValue(String::class.java)
                    .toString()
            binder.customViewHolder.txt_des.text = Html.fromHtml(des)
            binder.customViewHolder.txt_date.text =
                TimeAgo.using(snapshot.child("created_at").getValue(Long::class.java)!! * 1000)
            // Collapses the description to three lines with gray Read More and Read Less labels.
            binder.customViewHolder.txt_des.setShowingLine(3)
            binder.customViewHolder.txt_des.addShowMoreText("Read More")
            binder.customViewHolder.txt_des.addShowLessText("Read Less")
            binder.customViewHolder.txt_des.setShowMoreColor(Color.GRAY)
            binder.customViewHolder.txt_des.setShowLessTextColor(Color.GRAY)
            // The default avatar is set first so a reused row does not keep an earlier user's
            // picture when profile_pic is null or empty.
            binder.customViewHolder.profile_image.setImageResource(R.drawable.avatar)
            if (dataSnapshot.child("profile_pic")
                    .getValue(String::class.java) != null && dataSnapshot.child("profile_pic")
                    .getValue(String::class.java).toString().isNotEmpty()
            ) {
                // Picasso scales the picture to 142 by 142 pixels and shows the default avatar
                // until it loads.
                Picasso.get()
                    .load(
                        dataSnapshot.child("profile_pic")
                            .getValue(String::class.java).toString()
                    )
                    .resize(142, 142)
                    .placeholder(R.drawable.avatar)
                    .into(binder.customViewHolder.profile_image)
            }
            // Image posts get the Image name and avatar listeners, each given this object; the
            // branch below uses the Text ones.
            binder.customViewHolder.txt_name.setOnClickListener(
                ImageNameClickListener(
                    this
                )
            )
            binder.customViewHolder.profile_image.setOnClickListener(
                ImageAvatarClickListener(
                    this
                )
            )
        } else {
            if (snapshot.child("post_desc").getValue(String::class.java)?.isEmpty() == true) {
                binder.customViewHolder.txt_des.visibility = View.GONE
            } else if (snapshot.child("post_desc").getValue(String::class.java) != null) {
                binder.customViewHolder.txt_des.visibility = View.VISIBLE
            } else {
                binder.customViewHolder.txt_des.visibility = View.GONE
            }
            // Non-image posts skip the username prefix and the escaping, and orEmpty turns a null
            // description into an empty string before Html.fromHtml.
            val des = snapshot.child("post_desc").getValue(String::class.java).orEmpty()
            binder.customViewHolder.txt_name.text =
                dataSnapshot.child("username")
                    .getValue(String::class.java)
                    .toString()
            binder.customViewHolder.txt_des.text = Html.fromHtml(des)
            binder.customViewHolder.txt_date.text =
                TimeAgo.using(snapshot.child("created_at").getValue(Long::class.java)!! * 1000)
            binder.customViewHolder.txt_des.setShowingLine(3)
            binder.customViewHolder.txt_des.addShowMoreText("Read More")
            binder.customViewHolder.txt_des.addShowLessText("Read Less")
            binder.customViewHolder.txt_des.setShowMoreColor(Color.GRAY)
            binder.customViewHolder.txt_des.setShowLessTextColor(Color.GRAY)
            binder.customViewHolder.profile_image.setImageResource(R.drawable.avatar)
            if (dataSnapshot.child("profile_pic")
                    .getValue(String::class.java) != null && dataSnapshot.child("profile_pic")
                    .getValue(String::class.java).toString().isNotEmpty()
            ) {
                Picasso.get()
                    .load(
                        dataSnapshot.child("profile_pic")
                            .getValue(String::class.java).toString()
                    )
                    .resize(142, 142)
                    .placeholder(R.drawable.avatar)
                    .into(binder.customViewHolder.profile_image)
            }
            // Every post whose post_type is not image, including one with no post_type at all,
            // ends up here with the Text listeners.
            binder.customViewHolder.txt_name.setOnClickListener(
                TextNameClickListener(this)
            )
            binder.customViewHolder.profile_image.setOnClickListener(
                TextAvatarClickListener(this)
            )
        }
    }

    /**
     * A failed or denied read of the user record only logs the error and leaves the row's fields
     * unchanged.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }

}

/*
 * Binds one post row once the poster's user record arrives. The post snapshot given at
 * construction supplies type, description, time and parent_id, while the user snapshot passed to
 * onDataChange supplies username and profile_pic. Both branches write the same views of the outer
 * listener's holder. Image posts prefix the description with the bold username as HTML, and other
 * posts show the description alone. Tapping the name or the picture opens MyFriendProfileActivity
 * for the post's parent_id.
 */
package com.calvalio.momsphere

import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.util.Log
import android.view.View

import com.github.marlonlom.utilities.timeago.TimeAgo
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

/**
 * outer gives access to customViewHolder and adaptor, and snapshot is the post itself, kept so the
 * callback can pair it with the user read.
 */
class PostSnapshotListener(
    private val outer: PostDataListener,
    private val snapshot: DataSnapshot
) : ValueEventListener {
    override fun onDataChange(userSnapshot: DataSnapshot) {
        // Only the exact value image takes this branch; any other or a missing post_type takes the
        // else branch.
        if (snapshot.child("post_type").getValue(String::class.java) == "image") {
            // A missing or empty post_desc hides
            // the description view.
            if (snapshot.child("post_desc").getValue(String::class.java)?.isEmpty() == true) {
                outer.customViewHolder.txt_des.visibility = View.GONE
            } else {
                // Reached when post_desc is missing or non-empty; only a non-empty text is shown.
                if (snapshot.child("post_desc").getValue(String::class.java) != null) {
                    outer.customViewHolder.txt_des.visibility = View.VISIBLE
                } else {
                    outer.customViewHolder.txt_des.visibility = View.GONE
                }
            }

            // This is built even when post_desc is missing, in which case concatenation yields the
            // text null, but the view is hidden then. Example: username abc and description hi
            // give <b>abc</b> hi, rendered with abc in bold.
            val str =
                "<b>" + userSnapshot.child("username").getValue(String::class.java)
                    .toString() + "</b>" + " " + snapshot.child(
                    "post_desc"
                ).getValue(String::class.java)

            // toString on a missing username gives the text null rather than failing.
            outer.customViewHolder.txt_name.text =
                userSnapshot.child("username").getValue(String::class.java).toString()
            outer.customViewHolder.txt_des.text =
                Html.fromHtml(str)
            // created_at is read as seconds and multiplied by 1000 into the milliseconds
            // TimeAgo.using takes, so 90 becomes 90000. The !! makes a missing created_at throw.
            outer.customViewHolder.txt_date.text =
                TimeAgo.using(
                    snapshot.child("created_at")
                        .getValue(Long::class.java)!!.toLong() * 1000
                )

            // Collapses the description to three lines with gray Read More and Read Less toggles.
            outer.customViewHolder.txt_des.setShowingLine(3)
            outer.customViewHolder.txt_des.addShowMoreText(
                "Read More"
            )
            outer.customViewHolder.txt_des.addShowLessText(
                "Read Less"
            )
            outer.customViewHolder.txt_des.setShowMoreColor(Color.GRAY) // or other color
            outer.customViewHolder.txt_des.setShowLessTextColor(Color.GRAY) // or other color

            // A missing or empty profile_pic shows the default avatar, not an image that may belong
            // to a recycled row.
            outer.customViewHolder.profile_image.setImageResource(R.drawable.avatar)
            if (userSnapshot.child("profile_pic")
                    .getValue(String::class.java) != null && userSnapshot.child("profile_pic")
                    .getValue(String::class.java).toString().isNotEmpty()
            ) {
                // Loaded only for a non-empty URL; otherwise the default avatar set just above
                // stays.
                Picasso.get().load(
                    userSnapshot.child("profile_pic").getValue(String::class.java).toString()
                ).resize(142, 142).placeholder(R.drawable.avatar)
                    .into(outer.customViewHolder.profile_image)
            }

            // Both the name and the picture open the same profile screen. The listeners are
            // replaced on every bind, so a recycled row points at its current post.
            outer.customViewHolder.txt_name.setOnClickListener {
                val intent: Intent = Intent(
                    outer.adaptor.view!!.context,
                    MyFriendProfileActivity::class.java
                )
                intent.putExtra(
                    "id",
                    snapshot.child("parent_id").getValue(String::class.java).toString()
                )
                // name is read from the view at tap time, so it is the username bound last.
                intent.putExtra(
                    "name",
                    outer.customViewHolder.txt_name.text
                )
                // adaptor.view must be non-null at tap time, or the !! throws.
                outer.adaptor.view!!.context.startActivity(intent)
            }
            outer.customViewHolder.profile_image.setOnClickListener {
                val intent: Intent = Intent(
                    outer.adaptor.view!!.context,
                    MyFriendProfileActivity::class.java
                )
                intent.putExtra(
                    "id",
                    snapshot.child("parent_id").getValue(String::class.java).toString()
                )
                intent.putExtra(
                    "name",
                    outer.customViewHolder.txt_name.text
                )
                outer.adaptor.view!!.context.startActivity(intent)
            }
        } else {
            // The same rules as the image branch apply: a missing or empty post_desc
            // hides the view.
            if (snapshot.child("post_desc").getValue(String::class.java)?.isEmpty() == true) {
                outer.customViewHolder.txt_des.visibility = View.GONE
            } else {
                if (snapshot.child("post_desc").getValue(String::class.java) != null) {
                    outer.customViewHolder.txt_des.visibility = View.VISIBLE
                } else {
                    outer.customViewHolder.txt_des.visibility = View.GONE
                }
            }
            // orEmpty turns a missing description into empty text for Html.fromHtml. There is no
            // username prefix here, though the text is still parsed as HTML.
            val str =
                snapshot.child("post_desc").getValue(String::class.java).orEmpty()

            outer.customViewHolder.txt_name.text =
                userSnapshot.child("username").getValue(String::class.java).toString()
            outer.customViewHolder.txt_des.text =
                Html.fromHtml(str)
            outer.customViewHolder.txt_date.text =
                TimeAgo.using(
                    snapshot.child("created_at")
                        .getValue(Long::class.java)!!.toLong() * 1000
                )

            outer.customViewHolder.txt_des.setShowingLine(3)
            outer.customViewHolder.txt_des.addShowMoreText(
                "Read More"
            )
            outer.customViewHolder.txt_des.addShowLessText(
                "Read Less"
            )
            outer.customViewHolder.txt_des.setShowMoreColor(Color.GRAY) // or other color
            outer.customViewHolder.txt_des.setShowLessTextColor(Color.GRAY) // or other color

            // Reset to the default avatar before a possible load, as in the image branch.
            outer.customViewHolder.profile_image.setImageResource(R.drawable.avatar)
            if (userSnapshot.child("profile_pic")
                    .getValue(String::class.java) != null && userSnapshot.child("profile_pic")
                    .getValue(String::class.java).toString().isNotEmpty()
            ) {
                Picasso.get().load(
                    userSnapshot.child("profile_pic").getValue(String::class.java).toString()
                ).resize(142, 142).placeholder(R.drawable.avatar)
                    .into(outer.customViewHolder.profile_image)
            }

            // Same click handling as the image branch: the post's parent_id and the shown name go
            // to MyFriendProfileActivity.
            outer.customViewHolder.txt_name.setOnClickListener {
                val intent: Intent = Intent(
                    outer.adaptor.view!!.context,
                    MyFriendProfileActivity::class.java
                )
                intent.putExtra(
                    "id",
                    snapshot.child("parent_id").getValue(String::class.java).toString()
                )
                intent.putExtra(
                    "name",
                    outer.customViewHolder.txt_name.text
                )
                outer.adaptor.view!!.context.startActivity(intent)
            }
            outer.customViewHolder.profile_image.setOnClickListener {
                val intent: Intent = Intent(
                    outer.adaptor.view!!.context,
                    MyFriendProfileActivity::class.java
                )
                intent.putExtra(
                    "id",
                    snapshot.child("parent_id").getValue(String::class.java).toString()
                )
                intent.putExtra(
                    "name",
                    outer.customViewHolder.txt_name.text
                )
                outer.adaptor.view!!.context.startActivity(intent)
            }
        }
    }

    /**
     * A failed user read only logs; the row keeps whatever it showed before, including values from
     * a recycled row.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

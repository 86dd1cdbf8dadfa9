/*
 * Keeps the post header on PostCommentsActivity in step with a post record. Each change to the
 * watched post stores its parent_id on the activity and attaches a listener on the matching user
 * under myRef. That inner listener fills the name, description, relative date and avatar views. It
 * mixes user fields with post fields from the snapshot that triggered the attach, so a later
 * author update still shows that post's content.
 */
package com.calvalio.momsphere

import android.graphics.Color
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import com.github.marlonlom.utilities.timeago.TimeAgo
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.skyhope.showmoretextview.ShowMoreTextView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

/**
 * To get parent post details with live changes to show on screen
 */
class PostParentListener(private val activity: PostCommentsActivity) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {

            if (dataSnapshot.child("post_image").getValue(String::class.java)
                    .equals("", ignoreCase = false)
            ) {

            }
            // Exposes the post author's id on the activity; it is null when the post has no
            // parent_id.
            activity.parent_id = dataSnapshot.child("parent_id").getValue(String::class.java)
            // toString turns a missing parent_id into the text null, so the lookup then targets a
            // child with that name instead of failing.
            activity.myRef.child(dataSnapshot.child("parent_id").getValue(String::class.java).toString())
                    .let { ref ->
                    // Attaching removes the author listener added for the post's previous change.
                    activity.livePostAuthor.attach(ref, object : ValueEventListener {
                        // User fields come from userSnapshot. Post fields come from the outer
                        // dataSnapshot captured when this listener was added.
                        override fun onDataChange(userSnapshot: DataSnapshot) {
                            activity.findViewById<TextView>(R.id.txt_name).text =
                                    userSnapshot.child("username").getValue(String::class.java).toString()
                            // A missing or empty post_desc hides the description
                            // view.
                            if (dataSnapshot.child("post_desc").getValue(String::class.java)?.isEmpty() == true) {
                                activity.findViewById<ShowMoreTextView>(R.id.txt_des).visibility = View.GONE
                            } else if (dataSnapshot.child("post_desc").getValue(String::class.java) != null) {
                                activity.findViewById<ShowMoreTextView>(R.id.txt_des).visibility = View.VISIBLE
                            } else {
                                activity.findViewById<ShowMoreTextView>(R.id.txt_des).visibility = View.GONE
                            }
                            // fromHtml renders tags in post_desc as formatting, and orEmpty keeps
                            // a missing field from reaching it as null.
                            activity.findViewById<ShowMoreTextView>(R.id.txt_des).text = Html.fromHtml(
                                    dataSnapshot.child("post_desc").getValue(String::class.java).orEmpty()
                            )
                            // created_at is multiplied by 1000 because TimeAgo takes milliseconds;
                            // a value of 90 becomes 90000.
                            activity.findViewById<TextView>(R.id.txt_date).text = TimeAgo.using(dataSnapshot.child("created_at").getValue(Long::class.java)!!.toLong() * 1000)
                            // Collapses the description to three lines with gray Read More and
                            // Read Less toggles. These settings are applied again on every author
                            // update.
                            activity.findViewById<ShowMoreTextView>(R.id.txt_des).setShowingLine(3)
                            activity.findViewById<ShowMoreTextView>(R.id.txt_des).addShowMoreText("Read More")
                            activity.findViewById<ShowMoreTextView>(R.id.txt_des).addShowLessText("Read Less")
                            activity.findViewById<ShowMoreTextView>(R.id.txt_des).setShowMoreColor(Color.GRAY)
                            activity.findViewById<ShowMoreTextView>(R.id.txt_des).setShowLessTextColor(Color.GRAY)
                            val image = userSnapshot.child("profile_pic").getValue(String::class.java)
                            // The avatar loads only for a non-empty URL, resized to 142 by 142
                            // pixels, with the avatar drawable shown while it loads. Otherwise the
                            // view keeps the image it already had.
                            if (image != null && image.isNotEmpty()) Picasso.get().load(
                                    image
                            ).resize(142, 142).placeholder(R.drawable.avatar).into(activity.findViewById<CircleImageView>(R.id.profile_image))
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                            Log.e("Error", "Failed to read user", databaseError.toException())
                        }
                    })
                    }
        }
    }

    /**
     * A cancelled post read is only logged, and the views keep their last values.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        Log.e("Error", "Failed to read user", databaseError.toException())
    }
}

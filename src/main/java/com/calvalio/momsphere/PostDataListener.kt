/*
 * Fills one post row on a friend's profile from the post's database snapshot. If the post's
 * parent_id equals the friend being viewed, the card is shown, the image or thumbnail is loaded
 * with Glide, the author listener is attached to the poster's user record, and the menu button
 * gets a PostMenuClickListener that carries this snapshot. Otherwise the card is hidden.
 * PostSnapshotListener and PostMenuClickListener both receive this object and read its adaptor,
 * customViewHolder and feedItem.
 */
package com.calvalio.momsphere

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener


class PostDataListener(
    val adaptor: MyFriendProfileActivity.PostListAdaptor,
    val customViewHolder: MyFriendProfileActivity.PostListAdaptor.CustomViewHolder,
    val feedItem: PostListItem,
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {

        // If the post node does not exist, nothing is changed, and the card keeps whatever
        // visibility it had before.
        if (dataSnapshot.exists()) {

            // getValue returns null for a missing parent_id, and toString() turns that into the
            // text "null", which is then compared with friendId.
            if (dataSnapshot.child("parent_id").getValue(String::class.java)
                    .toString() == adaptor.activity.friendId
            ) {

                customViewHolder.card_view.visibility = View.VISIBLE
                // Only an exact "" hides the image. A missing post_image gives null, which is not
                // equal to "" and so goes to the else branch.
                if (dataSnapshot.child("post_image").getValue(String::class.java) == "") {
                    customViewHolder.img_post.visibility = View.GONE
                } else {
                    customViewHolder.img_post.visibility = View.VISIBLE
                    // Any post_type other than "image", including a missing one, takes the else
                    // branch, which shows the play icon over the loaded picture.
                    if (dataSnapshot.child("post_type")
                            .getValue(String::class.java) == "image"
                    ) {
                        customViewHolder.img_play.visibility = View.GONE
                        // adaptor.view!! throws if the adaptor has no view at bind time. The same
                        // applies inside the click handler below.
                        Glide.with(adaptor.view!!.context)
                            .load(dataSnapshot.child("post_image")
                                .getValue(String::class.java))
                            .placeholder(R.drawable.ic_post_bg)
                            .into(customViewHolder.img_post)

                        // The handler captures this snapshot, so the full-screen image is the URL
                        // read at bind time, even if the post changes later.
                        customViewHolder.img_post.setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {

                                val builder = AlertDialog.Builder(adaptor.view!!.context)
                                val inflater = adaptor.activity.layoutInflater
                                val dialogLayout: View =
                                    inflater.inflate(R.layout.image_dialog, null)
                                builder.setView(dialogLayout)

                                val alert = builder.create()
                                val wmlp = WindowManager.LayoutParams()
                                // With a transparent window background, only the inflated layout
                                // is drawn.
                                alert.window!!
                                    .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

                                // Copying the window's current attributes first means only width,
                                // height and gravity differ from the dialog's defaults.
                                wmlp.copyFrom(alert.window!!.attributes)
                                wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
                                wmlp.height = WindowManager.LayoutParams.MATCH_PARENT
                                wmlp.gravity = Gravity.CENTER
                                val img_full = dialogLayout.findViewById<ImageView>(R.id.full_img)
                                Glide.with(adaptor.view!!.context)
                                    .load(dataSnapshot.child("post_image")
                                        .getValue(String::class.java))
                                    .into(img_full)

                                // The full-screen size and centring are assigned after show(),
                                // onto the window that show() has just displayed.
                                alert.show()
                                alert.window!!.attributes = wmlp

                            }
                        })

                    } else {
                        customViewHolder.img_play.visibility = View.VISIBLE
                        // A recycled row drops the full-screen handler of the image post it showed.
                        customViewHolder.img_post.setOnClickListener(null)
                        Glide.with(adaptor.view!!.context)
                            .load(dataSnapshot.child("post_image")
                                .getValue(String::class.java))
                            .placeholder(R.drawable.ic_post_bg)
                            .into(customViewHolder.img_post)
                    }
                }

                // This listener stays registered, so the name follows later edits to the poster's
                // record. It replaces the one the row held before.
                adaptor.activity.myRef.child(
                    dataSnapshot.child("parent_id").getValue(String::class.java).toString()
                )
                    .let { customViewHolder.liveAuthor.attach(it, PostSnapshotListener(this, dataSnapshot)) }

                // A new listener is set on each bind and replaces the earlier one, so the menu
                // always reports the snapshot shown now.
                customViewHolder.img_menu.setOnClickListener(
                    PostMenuClickListener(this, dataSnapshot)
                )

            } else {
                // A post whose parent_id is not friendId is hidden. It is not taken out of the
                // adaptor's data.
                customViewHolder.card_view.visibility = View.GONE
            }
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        // Failed to read value
        Log.e("Error", "Failed to read user", databaseError.toException())
    }

}

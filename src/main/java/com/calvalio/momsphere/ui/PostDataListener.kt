/*
 * Fills one Profile post row from a post snapshot and hides the row when the poster is not the
 * signed-in user. For a shown row it loads the post image with Glide. Image posts get a
 * full-screen viewer on click, and other types get a play overlay. It then hands the poster's user
 * node to PostDetailsListener and rebinds the menu button. The outer and holder getters let those
 * helper listeners reach the adapter and row through this object.
 */
package com.calvalio.momsphere.ui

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
import com.calvalio.momsphere.PostListItem
import com.calvalio.momsphere.R

class PostDataListener(val adaptor: ProfileFragment.PostListAdaptor, val customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder, val feedItem: PostListItem
) : ValueEventListener {

	// The names PostDetailsListener and CommentsDeleteListener read.
	val outer get() = adaptor
	val holder get() = customViewHolder

	override fun onDataChange(dataSnapshot: DataSnapshot) {

		// A snapshot with no data leaves the row exactly as it was, neither shown nor hidden.
		if (dataSnapshot.exists()) {
			// A missing parent_id becomes the text "null" through toString and then goes through
			// the same comparison.
			val user_id = dataSnapshot.child("parent_id").getValue(String::class.java).toString()
			if (user_id == ProfileFragment.getAuth(adaptor.fragment).currentUser!!.uid.toString()) {
				customViewHolder.card_view.visibility = View.VISIBLE

				// Only an exact empty string hides the image; a missing value is not equal to ""
				// and goes to the else branch.
				if (dataSnapshot.child("post_image").getValue(String::class.java) == "") {
					customViewHolder.img_post.visibility = View.GONE
				} else {
					customViewHolder.img_post.visibility = View.VISIBLE
					// Only post_type "image" gets the viewer; any other value, or none, shows the
					// play overlay instead.
					if (dataSnapshot.child("post_type")
							.getValue(String::class.java) == "image"
					) {
						customViewHolder.img_play.visibility = View.GONE
						Glide.with(adaptor.view!!.getContext())
							.load(
								dataSnapshot.child("post_image")
									.getValue(String::class.java)
							)
							.placeholder(R.drawable.ic_post_bg)
							.into(customViewHolder.img_post)
						customViewHolder.img_post.setOnClickListener(object :
							View.OnClickListener {
							override fun onClick(v: View?) {

								// The click reads post_image from the snapshot captured here, so
								// it shows the image of the update that set this handler.
								val alertDialog = AlertDialog.Builder(adaptor.view!!.getContext())
								val inflater = adaptor.fragment.layoutInflater
								val imgLayout = inflater.inflate(R.layout.image_dialog, null)
								alertDialog.setView(imgLayout)
								val dialog = alertDialog.create()
								//Setting layout params
								val lp = WindowManager.LayoutParams();
								dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
								lp.copyFrom(dialog.window!!.attributes);
								lp.width = WindowManager.LayoutParams.MATCH_PARENT;
								lp.height = WindowManager.LayoutParams.MATCH_PARENT;
								lp.gravity = Gravity.CENTER
								//END of setting Layout params
								val imageView =
									imgLayout.findViewById<ImageView>(R.id.full_img)
								Glide.with(adaptor.view!!.getContext())
									.load(dataSnapshot.child("post_image").getValue(String::class.java))
									.into (imageView)
								dialog.show()
								// lp was copied from the window before show() and is assigned
								// after it, so the shown window ends up full width, full height
								// and centred.
								dialog.window!!.attributes = lp
							}

						})
					} else {
						customViewHolder.img_play.visibility = View.VISIBLE
						// A recycled row drops the full-screen handler of the image post it showed.
						customViewHolder.img_post.setOnClickListener(null)
						Glide.with(adaptor.view!!.getContext())
							.load(
								dataSnapshot.child("post_image")
									.getValue(String::class.java)
							)
							.placeholder(R.drawable.ic_post_bg)
							.into(customViewHolder.img_post)
					}
				}
				// Loads the poster's user node. PostDetailsListener also receives this post
				// snapshot.
				customViewHolder.liveAuthor.attach(adaptor.fragment.myRef.child(dataSnapshot.child("parent_id").getValue(String::class.java).toString()), PostDetailsListener(this,dataSnapshot))
				// Rebound on every update so the menu acts on the listener for the post now in
				// this row.
				customViewHolder.img_menu.setOnClickListener(MenuClickListener(this))

			}
			else
			{
				// Posts by other users collapse their card entirely.
				customViewHolder.card_view.visibility = View.GONE
			}
		}

	}

	override fun onCancelled(error: DatabaseError) {
		// Only logged; the row keeps its previous contents and visibility.
		Log.e("Error", "Failed to read user", error.toException())
	}


}

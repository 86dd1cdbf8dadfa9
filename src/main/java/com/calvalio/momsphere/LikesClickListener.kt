/*
 * Opens a full-screen dialog, anchored at the bottom, that lists the users who liked a post. It
 * listens on the post's likes node under adaptor.activity.myRefPost and turns each child key into
 * a LikesListItem. It stores that list on the adaptor and shows it through a new LikesListAdaptor
 * in a one-column grid. The close icon dismisses the dialog through DismissDialogClickListener.
 */
package com.calvalio.momsphere

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class LikesClickListener(val adaptor: MyFriendProfileActivity.PostListAdaptor, val feedItem: PostListItem) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = Dialog(adaptor.view!!.context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // lp is filled from the dialog window's current attributes at the copyFrom call, and only
        // width, height, gravity and animation style are overridden.
        var lp = WindowManager.LayoutParams();
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.copyFrom(dialog.getWindow()!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.DialogAnimation

        dialog.setContentView(R.layout.likes_dialog)
        var img_close = dialog.findViewById<ImageView>(R.id.img_close)
        img_close.setOnClickListener(DismissDialogClickListener(dialog))
        var rv = dialog.findViewById<RecyclerView>(R.id.rv_babies)

        // A one-column grid, so the likes appear as a single vertical list.
        var layoutManager = GridLayoutManager(adaptor.view!!.context, 1)
        rv.layoutManager = layoutManager
        val spacingInPixels = HelperUtils.dpToPx(0)
        rv.addItemDecoration(HelperUtils.GridSpacingItemDecoration(1, spacingInPixels, true))
        rv.itemAnimator = DefaultItemAnimator()
        // Each child key under the post's "likes" node is a user who liked it
        adaptor.activity.myRefPost.child(feedItem.key_id.toString()).child("likes").addValueEventListener(object :
            ValueEventListener {
            // addValueEventListener delivers the current data and then every later change, so this
            // block rebuilds the list and the adapter each time the likes change.
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // When the likes node is missing, nothing is rebuilt, so the recycler keeps any
                // adapter it already had, or none on the first load.
                if (dataSnapshot.exists()) {
                    adaptor.list = ArrayList<LikesListItem>()
                    for (likeSnapshot: DataSnapshot in dataSnapshot.children) {
                        val key_id: String? = likeSnapshot.getKey()
                        var item = LikesListItem()
                        item.key_id = key_id
                        adaptor.list!!.add(item)
                    }
                    adaptor.likesListAdaptor = adaptor.LikesListAdaptor(
                        adaptor.view!!.context, adaptor.list as ArrayList<LikesListItem>
                    )
                    rv.adapter = adaptor.likesListAdaptor
                }
            }


            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }
        })


        // The prepared layout params are applied to the window only after show().
        dialog.show()
        val window: Window = dialog.getWindow()!!
        window.setAttributes(lp)
    }
}

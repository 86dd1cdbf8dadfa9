/*
 * Opens a full-screen dialog listing who liked one Feed post. The window is made transparent,
 * full-size and bottom-anchored with DialogAnimation, and a one-column grid holds a
 * LikesListAdaptor. A LiveListener on the post's likes node rebuilds adaptor.list from the child
 * keys and sets a new LikesListAdaptor on each change.
 */
package com.calvalio.momsphere.ui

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
import com.calvalio.momsphere.HelperUtils
import com.calvalio.momsphere.LikesListItem
import com.calvalio.momsphere.LiveListener
import com.calvalio.momsphere.PostListItem
import com.calvalio.momsphere.R
import java.util.ArrayList

internal class ShowLikesClickListener(private val adaptor: FeedFragment.PostListAdaptor, private val item: PostListItem) : View.OnClickListener {
    override fun onClick(view: View) {

        // Built from the context of the last inflated row rather than from the fragment.
        val dialog = Dialog(adaptor.view!!.context)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val wlmp = WindowManager.LayoutParams()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window's current attributes are copied, then the width, height, gravity and
        // animation are overridden. They take effect only when applied after show() at the end.
        wlmp.copyFrom(dialog.window!!.attributes)
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlmp.height = WindowManager.LayoutParams.MATCH_PARENT
        wlmp.gravity = Gravity.BOTTOM
        wlmp.windowAnimations = R.style.DialogAnimation
        dialog.setContentView(R.layout.likes_dialog)


        val imgClose = dialog.findViewById<ImageView>(R.id.img_close)

        imgClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                dialog.dismiss()

            }
        })

        val recyclerViewList = dialog.findViewById<RecyclerView>(R.id.recyclerview)

        val numberOfColumns = 1
        recyclerViewList.layoutManager = GridLayoutManager(adaptor.view!!.context, numberOfColumns)
        val spanCount = 1
        // One column with zero spacing.
        val spacing = HelperUtils.dpToPx(0)
        val includeEdge = true
        recyclerViewList.addItemDecoration(HelperUtils.GridSpacingItemDecoration(spanCount, spacing, includeEdge))
        recyclerViewList.itemAnimator = DefaultItemAnimator()


        // The likes listener lives as long as the dialog: dismissing it removes the listener.
        val live = LiveListener()
        dialog.setOnDismissListener { live.release() }
        live.attach(adaptor.fragment.myRefPost.child(item.key_id.toString()).child("likes"), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // When nobody likes the post, the node is absent and the list keeps whatever
                // adapter it already had, which is none in a new dialog.
                if (dataSnapshot.exists()) {

                    // The list lives on the outer adaptor, shared by whichever likes dialog wrote
                    // it last.
                    adaptor.list = ArrayList()

                    for (ds in dataSnapshot.getChildren()) {

                        val item = LikesListItem()
                        // Each child key under likes is the liker's uid.
                        item.key_id = ds.key

                        adaptor.list!!.add(item)

                    }

                    adaptor.likesListAdaptor = adaptor.LikesListAdaptor(adaptor.view!!.context, adaptor.list as ArrayList<LikesListItem>)
                    recyclerViewList.adapter = adaptor.likesListAdaptor

                }
            }

            override fun onCancelled(databaseError: DatabaseError) { // Reading from database failed
                Log.e("Error", "Failed to read user", databaseError.toException())
            }
        })


        dialog.show()
        dialog.window!!.attributes = wlmp

    }
}

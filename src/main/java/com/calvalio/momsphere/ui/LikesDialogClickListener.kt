/*
 * Shows who liked a post, in a full-width, full-height dialog anchored to the bottom, when the
 * post's like count is clicked. The dialog's close image dismisses it through
 * DialogDismissListener, and its RecyclerView gets a one-column grid. A value listener on the
 * post's likes node under the fragment's myRefPost rebuilds the adaptor's shared list field from
 * the child keys. Each time data arrives it installs a fresh LikesListAdaptor. The window layout
 * params are prepared before setContentView but are applied only after show().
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
import com.calvalio.momsphere.PostListItem
import com.calvalio.momsphere.R

internal class LikesDialogClickListener(
    private val adaptor: ProfileFragment.PostListAdaptor,
    private val feedItem: PostListItem
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The dialog borrows the context of the adaptor's last inflated row view, so at least one
        // row must have been created before this runs.
        val dialog = Dialog(adaptor.view!!.context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val lp = WindowManager.LayoutParams()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // lp starts as a copy of the window's current attributes, so only width, height, gravity
        // and animation differ when it is assigned back after show().
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.DialogAnimation
        dialog.setContentView(R.layout.likes_dialog)

        val close = dialog.findViewById<ImageView>(R.id.img_close)

        close.setOnClickListener(DialogDismissListener(dialog))

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerView)

        val mLayoutManager = GridLayoutManager(adaptor.view!!.context, 1)
        recyclerView.layoutManager = mLayoutManager

        val spanCount = 1
        val spacing = HelperUtils.dpToPx(0)

        val includeEdge = true
        recyclerView.addItemDecoration(HelperUtils.GridSpacingItemDecoration(spanCount, spacing, includeEdge))
        recyclerView.itemAnimator = DefaultItemAnimator()

        // Rebuild the likes list whenever the post's likes change
        adaptor.fragment.myRefPost.child(feedItem.key_id.toString()).child("likes").addValueEventListener(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // If the likes node is missing, no adapter is set, so a fresh dialog stays empty.
                if(dataSnapshot.exists()){
                    // The list lives on the adaptor and is replaced rather than cleared on each
                    // change, and each child key under likes becomes one LikesListItem's key_id.
                    adaptor.list = ArrayList<LikesListItem>()
                    for (snapshot in dataSnapshot.children){
                        adaptor.list!!.add(LikesListItem().apply { this.key_id = snapshot.key })
                    }

                    // LikesListAdaptor is an inner class of the adaptor, so it is created through
                    // the adaptor instance and can reach the fragment's references.
                    adaptor.likesListAdaptor = adaptor.LikesListAdaptor(adaptor.view!!.context,adaptor.list!!)
                    recyclerView.adapter = adaptor.likesListAdaptor
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }
        })

        dialog.show()
        // Assigning the attributes after show() lets the full-width, bottom-gravity params and the
        // dialog animation take effect on the shown window.
        dialog.window!!.attributes = lp
    }

}

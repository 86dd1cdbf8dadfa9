/*
 * Opens a full-screen bottom dialog listing who liked a reply or a comment, depending on which
 * public constructor built the listener. Both paths style the dialog the same way and give it a
 * one-column list. Each attaches a LiveListener to the likes child of feedItem's key under the
 * activity's myRefComments. Every data change rebuilds the adaptor's list from the snapshot's
 * child keys and installs a fresh LikesListAdaptor. The listener is released when the dialog is
 * dismissed, and the window layout is applied after show().
 */
package com.calvalio.momsphere

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import java.util.ArrayList

/**
 * Opens the likers dialog of a reply (ReplyCommentsListAdaptor form) or of a comment
 * (FriendsListAdaptor form).
 */
class ShowLikesClickListener private constructor(
    private val replyAdaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor?,
    private val commentAdaptor: PostCommentsActivity.FriendsListAdaptor?,
    private val feedItem: CommentsListItem
) :
    View.OnClickListener {

    /**
     * Passes null for the comment adaptor, so onClick takes the reply path.
     */
    constructor(adaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor, feedItem: CommentsListItem) : this(adaptor, null, feedItem)

    /**
     * Passes null for the reply adaptor. Because the primary constructor is private, exactly one
     * adaptor is ever non-null, which keeps the !! in onClick from throwing.
     */
    constructor(adaptor: PostCommentsActivity.FriendsListAdaptor, feedItem: CommentsListItem) : this(null, adaptor, feedItem)

    override fun onClick(view: View?) {
        if (replyAdaptor != null) showReplyLikes(replyAdaptor) else showCommentLikes(commentAdaptor!!)
    }

    private fun showReplyLikes(adaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor) {
        // Requires the adaptor's view to be set, or the !! throws before any dialog appears.
        val dialog = Dialog(adaptor.view!!.context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val WMLP = WindowManager.LayoutParams()
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Starts from the dialog's current attributes so that only width, height, gravity and
        // animation are overridden when they are applied at the end.
        WMLP.copyFrom(dialog.getWindow()!!.getAttributes())
        WMLP.width = WindowManager.LayoutParams.MATCH_PARENT
        WMLP.height = WindowManager.LayoutParams.MATCH_PARENT
        WMLP.gravity = Gravity.BOTTOM
        WMLP.windowAnimations = R.style.DialogAnimation
        dialog.setContentView(R.layout.likes_dialog)
        val dismiss = dialog.findViewById<ImageView>(R.id.img_close)
        dismiss.setOnClickListener(DismissDialogClickListener(dialog))
        // The reply dialog looks up its list by rec_view, whereas the comment dialog uses
        // recycler_view_likes in the same layout.
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.rec_view)
        val layoutManager = GridLayoutManager(adaptor!!.view!!.context, 1)
        recyclerView.layoutManager = layoutManager

        val dp0 = HelperUtils.dpToPx(0)
        recyclerView.addItemDecoration(HelperUtils.GridSpacingItemDecoration(1, dp0, true))
        recyclerView.itemAnimator = DefaultItemAnimator()
        val live = LiveListener()
        // release() runs on every dismissal, so reopening the dialog attaches a new listener
        // instead of stacking on an old one.
        dialog.setOnDismissListener { live.release() }
        adaptor.friendsAdaptor.activity.myRefComments.child(feedItem.key_id.toString()).child("likes")
            .let { live.attach(it, object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // An absent likes node leaves the list and adapter as they were, so removing
                    // the last like does not clear rows already shown.
                    if (dataSnapshot.exists()) {
                        // Replacing the list on each change keeps repeated updates from
                        // duplicating rows: a snapshot with 3 children always yields exactly 3
                        // items.
                        adaptor.list = ArrayList<LikesListItem>()
                        for (s in dataSnapshot.children) {
                            // Only the child's key is kept, and the like's value is ignored.
                            val key_id = s.key

                            val item = LikesListItem()
                            item.key_id = key_id
                            adaptor.list!!.add(item)

                        }
                        // A new adapter is built on every change instead of notifying the existing
                        // one.
                        adaptor.likesListAdaptor =
                            adaptor.LikesListAdaptor(adaptor.view!!.context, adaptor.list as ArrayList<LikesListItem>)
                        recyclerView.adapter = adaptor.likesListAdaptor
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e("Error", "Failed to read user", databaseError.toException())
                }
            })
            }

        dialog.show()
        // The full-screen, bottom-aligned layout copied earlier takes effect only once this line
        // runs after show().
        dialog.getWindow()!!.setAttributes(WMLP)
    }

    /**
     * Follows the reply path step for step but reads from the comment adaptor and its activity.
     */
    private fun showCommentLikes(adaptor: PostCommentsActivity.FriendsListAdaptor) {
        val dialog = Dialog(adaptor.view!!.context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val wlp = WindowManager.LayoutParams()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        wlp.copyFrom(dialog.window!!.attributes)
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        wlp.windowAnimations = R.style.DialogAnimation
        dialog.setContentView(R.layout.likes_dialog)


        val img_close = dialog.findViewById<ImageView>(R.id.img_close)
        img_close.setOnClickListener(DismissDialogClickListener(dialog))
        val recyclerView:RecyclerView = dialog.findViewById<RecyclerView>(R.id.recycler_view_likes)

        val mLayoutManager = GridLayoutManager(adaptor.view!!.context, 1)
        recyclerView.layoutManager = mLayoutManager
        val spanCount = 1
        val spacing = HelperUtils.dpToPx(0)
        val includeEdge = true
        recyclerView.addItemDecoration(
            HelperUtils.GridSpacingItemDecoration(
                spanCount,
                spacing,
                includeEdge
            )
        )
        recyclerView.itemAnimator = DefaultItemAnimator()

        // Built before it is attached below, and it fires on each change for as long as it stays
        // attached.
        val postListener: ValueEventListener = object : ValueEventListener {
            override fun onDataChange(likesSnapshot: DataSnapshot) {
                // Missing likes leave the previous list and adapter in place.
                if (likesSnapshot.exists()) {
                    // A fresh list per snapshot, so n child keys give exactly n rows.
                    adaptor.list = ArrayList()

                    for (data in likesSnapshot.children){
                        val key_id: String? = data.key
                        val item = LikesListItem()
                        item.key_id = key_id
                        adaptor.list!!.add(item)
                    }
                    // The new adapter wraps the list just built and replaces whatever the
                    // RecyclerView showed.
                    adaptor.likesListAdaptor = adaptor.LikesListAdaptor(adaptor.view!!.context, adaptor.list as ArrayList<LikesListItem>)
                    recyclerView.adapter = adaptor.likesListAdaptor
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("Error", "Failed to read user", databaseError.toException())
            }
        }
        // Reads the likes of the comment this listener was built for, not of the row's current
        // item.
        // Dismissing the dialog removes the listener.
        val live = LiveListener()
        dialog.setOnDismissListener { live.release() }
        live.attach(adaptor.activity.myRefComments.child(this.feedItem.key_id.toString()).child("likes"), postListener)

        dialog.show()
        // The attributes from wlp are set only after the dialog is showing.
        dialog.window!!.attributes = wlp
    }
}

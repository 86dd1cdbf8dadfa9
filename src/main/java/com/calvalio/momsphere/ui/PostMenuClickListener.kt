/*
 * Shows a popup menu anchored to the post's menu icon: the first item opens a confirmation dialog
 * that deletes the post and its linked records, and the second opens EditPostActivity for the
 * post. Database references, auth, context and the post's key_id all come from the binder's
 * adapter and its fragment. On confirm, the comments under the post are read and removed with
 * their replies before the post itself. The current user's like and postMetaData entries are
 * removed, and the post's entry is removed from each friend listed under myFriendsMetaData.
 */
package com.calvalio.momsphere.ui

import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.EditPostActivity
import com.calvalio.momsphere.R

class PostMenuClickListener(private val binder: FeedFragment.PostListAdaptor.PostBinder) :
    View.OnClickListener {
    override fun onClick(view: View) {
        //show popupmenu on clicking
        val popup =
            PopupMenu(binder.adapter.mContext, binder.customViewHolder.img_menu)
        // options_menu_post_my supplies the menu1 and menu2 items handled below.
        popup.inflate(R.menu.options_menu_post_my)
        // Aligns the popup to the end edge of the menu icon.
        popup.gravity = Gravity.END
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu1 -> {
                    val dialogBuilder =
                        AlertDialog.Builder(binder.adapter.fragment.requireContext())
                    val inflater = binder.adapter.fragment.layoutInflater
                    // Inflated with a null root because the dialog supplies the parent; the
                    // confirm and cancel buttons are then looked up inside this view.
                    val dialogView = inflater.inflate(R.layout.delete_post_dialog, null)
                    dialogBuilder.setView(dialogView)
                    val alertDialog = dialogBuilder.create()
                    // btn_add_child in this layout is the button that starts the deletion.
                    val btn_add_child =
                        dialogView.findViewById<Button>(R.id.btn_add_child)
                    btn_add_child.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Children of the post's comments node are keyed by comment id, and
                            // each key also names a node under myRefComments; the post itself is
                            // removed only inside this callback, after those comment nodes.
                            binder.adapter.fragment.myRefPost.child(binder.feedItem.key_id.toString())
                                .child("comments").addValueEventListener(object :
                                    ValueEventListener {
                                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                                        //Delete Reply of Comments
                                        for (snapshot in dataSnapshot.children) {
                                            val childCommentId = snapshot.key
                                            // For each comment key, its reply child and then the
                                            // comment node are removed; an empty comments list
                                            // goes straight to the post removal below.
                                            binder.adapter.fragment.myRefComments.child(
                                                childCommentId.toString()
                                            ).child("reply").removeValue()
                                            binder.adapter.fragment.myRefComments.child(
                                                childCommentId.toString()
                                            ).removeValue()
                                        }
                                        //Delete POst from Post Ref
                                        binder.adapter.fragment.myRefPost.child(
                                            binder.feedItem.key_id.toString()
                                        ).removeValue()
                                    }

                                    override fun onCancelled(error: DatabaseError) {
                                        Log.e(
                                            "Error",
                                            "Failed to read user",
                                            error.toException()
                                        )
                                    }
                                })
                            // The user's own like and postMetaData entries are keyed by the post's
                            // key_id under their uid, so they can be removed without a read.
                            val currentUser =
                                binder.adapter.fragment.auth.currentUser
                            //Delete Current User Like
                            binder.adapter.fragment.myRef.child(currentUser!!.uid)
                                .child("myLikes")
                                .child(binder.feedItem.key_id.toString()).removeValue()

                            //Delete from Current User Posts
                            binder.adapter.fragment.myRef.child(
                                (currentUser.uid)
                            ).child("postMetaData")
                                .child(binder.feedItem.key_id.toString()).removeValue()
                            //Delete from Friends posts
                            binder.adapter.fragment.myRef.child((currentUser.uid))
                                .child("myFriendsMetaData")
                                .addValueEventListener(object : ValueEventListener {
                                    // Each child key of myFriendsMetaData is taken as a friend's
                                    // uid, and that friend's postMetaData entry for this post is
                                    // removed; with no friends nothing is removed.
                                    override fun onDataChange(snapshot: DataSnapshot) {
                                        for (friendSnapshot in snapshot.children) {
                                            val friendId = friendSnapshot.key
                                            binder.adapter.fragment.myRef.child(
                                                friendId.toString()
                                            ).child("postMetaData")
                                                .child(binder.feedItem.key_id.toString()).removeValue()
                                        }
                                    }

                                    override fun onCancelled(error: DatabaseError) {
                                        TODO("Not yet implemented")
                                    }
                                })
                            // The toast and dismissal run right after the removals are requested,
                            // without waiting for the listener callbacks above.
                            Toast.makeText(
                                binder.adapter.view!!.context,
                                " Post Deleted ",
                                Toast.LENGTH_SHORT
                            ).show()
                            alertDialog.dismiss()
                        }
                    })
                    val button_cancel =
                        dialogView.findViewById<Button>(R.id.btn_cancel)
                    button_cancel.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            alertDialog.dismiss()
                        }
                    })
                    alertDialog.show()
                }

                R.id.menu2 -> {
                    Log.i("post_id", binder.feedItem.key_id.toString())
                    val intent = Intent(binder.adapter.fragment.requireContext(), EditPostActivity::class.java)
                    // The post's key_id travels to EditPostActivity under the post_id extra.
                    intent.putExtra("post_id", binder.feedItem.key_id)
                    binder.adapter.fragment.startActivity(intent)
                }

            }
            // Returns false for both items, so the click is reported as not consumed; each branch
            // has already started its work by then.
            false
        }
        popup.show()
    }

}

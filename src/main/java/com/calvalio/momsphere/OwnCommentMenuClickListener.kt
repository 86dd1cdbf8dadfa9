/*
 * Shows an options popup for the current user's own reply to a comment. After confirmation in the
 * remove_dialog layout, it deletes the reply's entry in its parent comment's reply list and the
 * reply's own node under myRefComments. The parent's key is read from mainId when confirm is
 * pressed, not when the listener is built, so it reflects what the shared reference holds at that
 * moment. The activity is reached through the adaptor's friendsListAdaptor.
 */
package com.calvalio.momsphere

import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import kotlin.jvm.internal.Ref

/**
 * mainId is a Kotlin Ref.ObjectRef, a mutable box. A null element turns into the key "null" when
 * read.
 */
class OwnCommentMenuClickListener(private val userListener: CommentOwnerListener, private val mainId: Ref.ObjectRef<String?>) :View.OnClickListener{
    override fun onClick(v: View?) {
        val menu = PopupMenu(userListener.adaptor.mContext, userListener.customViewHolder.img_send)
        menu.inflate(R.menu.options_menu_my) //Inflate the menu over the PopupMenu
        menu.gravity = Gravity.END
        // The object implements both the androidx and the platform menu-item interfaces, and the
        // androidx PopupMenu calls it through the androidx one.
        menu.setOnMenuItemClickListener(object :
            PopupMenu.OnMenuItemClickListener,
            android.widget.PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Only menu1 is acted on, and any other item just falls through to the return.
                if (item.itemId == R.id.menu1) {
                    val builder: AlertDialog.Builder =
                        AlertDialog.Builder(userListener.adaptor.friendsListAdaptor.activity)
                    val inflater: LayoutInflater =
                        userListener.adaptor.friendsListAdaptor.activity.layoutInflater
                    val view: View = inflater.inflate(R.layout.remove_dialog, null)
                    builder.setView(view)
                    val alertDialog = builder.create()
                    (view.findViewById<View>(R.id.txt_cont) as TextView).setText("Are you sure you want to delete comment ?")
                    (view.findViewById<View>(R.id.btn_add_child) as Button).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Remove the reply under its parent comment, then the reply's own entry
                                (userListener.adaptor.friendsListAdaptor.activity).myRefComments.child(mainId.element.toString()).child("reply").child(
                                    userListener.feedItem.key_id.toString()).removeValue()
                                (userListener.adaptor.friendsListAdaptor.activity).myRefComments.child(userListener.feedItem.key_id.toString()).removeValue()
                                // Neither removal is awaited, so the dialog closes and the toast
                                // shows whatever the outcome of the deletes.
                                alertDialog.dismiss()

                                Toast.makeText(
                                    (userListener.adaptor.friendsListAdaptor.activity).applicationContext,
                                    " Comment  Deleted",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        })
                    (view.findViewById<View>(R.id.btn_cancel) as Button).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                alertDialog.dismiss()
                            }
                        })
                    alertDialog.show()
                }
                // Returning false reports the item click as not consumed.
                return false
            }
        })
        menu.show() //showing popup menu
    }
}

/*
 * Shows an options popup for the current user's own comment. Its handled item deletes, without
 * confirmation, the comment's reply subtree, the comment node under myRefComments, and the
 * comment's key in the comments list of the post named by post_id.
 */
package com.calvalio.momsphere

import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu

class OwnCommentClickListener internal constructor(private val listener: CommentUserListener) : View.OnClickListener {
    override fun onClick(v: View) {
        val popupMenu = PopupMenu(listener.adaptor.mContext, listener.customViewHolder.img_send)
        //inflating menu from xml resource
        popupMenu.inflate(R.menu.options_menu_my)
        popupMenu.gravity = Gravity.END
        //adding click listener
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu1 -> {
                    // reply is a child of the comment node, so the next removal would also clear
                    // it.
                    listener.adaptor.activity.myRefComments.child(listener.feedItem.key_id.toString()).child("reply").removeValue()
                    listener.adaptor.activity.myRefComments.child(listener.feedItem.key_id.toString()).removeValue()
                    // If post_id is null, its toString gives "null" and the path uses that key.
                    listener.adaptor.activity.myRefPost.child(listener.adaptor.activity.post_id.toString()).child("comments").child(listener.feedItem.key_id.toString()).removeValue()
                }
            }
            false
        }
        //displaying the popup
        popupMenu.show()
    }
}

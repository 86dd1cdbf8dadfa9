/*
 * Shows an options popup, anchored at the row's img_send view, for a comment written by another
 * user. The first item files a report: a newly pushed node under myRefReport holding its own key,
 * the comment's key_id, the comment's author, the reporting user and timestamps in seconds. The
 * second item asks for confirmation, then marks the author as blocked in the current user's
 * myBlockMetaData and sets both users' myFriendsMetaData entries for each other to "0". No comment
 * node is changed by either item.
 */
package com.calvalio.momsphere

import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import com.google.firebase.database.DataSnapshot

class OtherCommentClickListener internal constructor(private val listener: CommentUserListener, private val dataSnapshot: DataSnapshot) : View.OnClickListener {
    override fun onClick(v: View) {
        val popupMenu = PopupMenu(listener.adaptor.mContext, listener.customViewHolder.img_send)
        //inflating menu from xml resource
        popupMenu.inflate(R.menu.options_menu)
        // Gravity.END aligns the popup with the end edge of the img_send anchor.
        popupMenu.gravity = Gravity.END
        //adding click listener
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.menu1 -> {
                    // push() creates a unique child key, and that key is also stored inside the
                    // node as "id".
                    val myRefReport = listener.adaptor.activity.myRefReport.push()
                    val postValues = mutableMapOf<String, Any?>()

                    postValues.put("id", myRefReport.key)
                    postValues.put("comment_id", listener.feedItem.key_id.toString())
                    // If comment_by is missing, the stored author becomes the text "null".
                    postValues.put("comment_user_id", dataSnapshot.child("comment_by").getValue(String::class.java).toString())
                    // Needs a signed-in user, since currentUser!! throws when there is none.
                    postValues.put("reported_by", listener.adaptor.activity.auth.currentUser!!.uid.toString())
                    // Both timestamps are whole seconds, from milliseconds divided by 1000.
                    postValues.put("created_at", System.currentTimeMillis() / 1000)
                    postValues.put("updated_at", System.currentTimeMillis() / 1000)

                    myRefReport.setValue(postValues)
                }
                R.id.menu2 -> {
                    val mBuilder = AlertDialog.Builder(listener.adaptor.activity)
                    val layoutInflater = listener.adaptor.activity.layoutInflater
                    val convertView = layoutInflater.inflate(R.layout.remove_dialog, null)
                    mBuilder.setView(convertView)
                    val alertDialog = mBuilder.create()

                    val txt_cont = convertView.findViewById<TextView>(R.id.txt_cont)
                    val btn_add_child = convertView.findViewById<Button>(R.id.btn_add_child)
                    val btn_cancel = convertView.findViewById<Button>(R.id.btn_cancel)
                    txt_cont.text = "Are you sure you want to delete comment ?"
                    btn_add_child.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Flags are stored as the strings "1" and "0", not as numbers.
                            listener.adaptor.activity.myRef.child(listener.adaptor.activity.auth.currentUser!!.uid.toString()).child("myBlockMetaData").child(dataSnapshot.child("comment_by").getValue(String::class.java).toString()).setValue("1")

                            // Both directions are set to "0", so each user's friends entry for the
                            // other is cleared.
                            listener.adaptor.activity.myRef.child(dataSnapshot.child("comment_by").getValue(String::class.java).toString()).child("myFriendsMetaData").child(listener.adaptor.activity.auth.currentUser!!.uid.toString()).setValue("0")
                            listener.adaptor.activity.myRef.child(listener.adaptor.activity.auth.currentUser!!.uid.toString()).child("myFriendsMetaData").child(dataSnapshot.child("comment_by").getValue(String::class.java).toString()).setValue("0")

                            alertDialog.dismiss()
                            Toast.makeText(listener.adaptor.activity.applicationContext, " Comment  Deleted", Toast.LENGTH_SHORT).show()
                        }
                    })
                    btn_cancel.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            alertDialog.dismiss()
                        }
                    })
                    alertDialog.show()
                }
            }
            // Returning false reports the item click as not consumed.
            false
        }
        //displaying the popup
        popupMenu.show()
    }
}

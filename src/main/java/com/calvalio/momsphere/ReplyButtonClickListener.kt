/*
 * Opens a full-width reply dialog at the bottom of the screen when a reply button in a comment row
 * is tapped, and saves the typed reply to the comments database. Each click builds and styles the
 * dialog, starts listening on the tapped comment's node, and wires the send and close buttons. The
 * send handler and the database listeners share state through Ref.ObjectRef holders that their
 * closures capture. A send writes a new comment record under a generated key and flags it under
 * the top comment. It then reads that top comment once to drive the reply notification.
 */
package com.calvalio.momsphere

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/**
 * Built per reply row: adaptor supplies the activity and its database references, customViewHolder
 * the displayed name, and feedItem the key of the comment being answered.
 */
class ReplyButtonClickListener internal constructor(private val adaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor, private val customViewHolder: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder, private val feedItem: CommentsListItem) : View.OnClickListener {

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View) {

        val mBuilder = AlertDialog.Builder(adaptor.view!!.context)
        val layoutInflater = adaptor.friendsAdaptor.activity.layoutInflater
        // Inflated with a null parent, so the dialog's window, not a parent view, sets the final
        // size.
        val mview = layoutInflater.inflate(R.layout.reply_comment_dialog, null)
        mBuilder.setView(mview)
        val dialog = mBuilder.create()
        val lp = WindowManager.LayoutParams()
        val window = dialog.window!!
        window.setBackgroundDrawableResource(R.color.colorPrimary)
        // The window's current attributes are copied first so that only width, height, gravity and
        // animation are overridden.
        lp.copyFrom(window.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.DialogAnimation

        val img_close = mview.findViewById<ImageView>(R.id.img_close)
        val img_reply_send = mview.findViewById<ImageView>(R.id.img_reply_send)
        val txt_reply_name = mview.findViewById<TextView>(R.id.txt_reply_name)
        val edt_reply_comment = mview.findViewById<EditText>(R.id.edt_reply_comment)

        txt_reply_name.text = "Replying to " + customViewHolder.txt_name.text.toString()

        // start out empty and are filled in by ReplyCommentsValueListener
        val main_id = Ref.ObjectRef<String?>()
        val parent_id = Ref.ObjectRef<String?>()
        val deviceToken = Ref.ObjectRef<String?>()
        // Fills main_id and parent_id from this comment's node. If send is tapped before the first
        // callback, the tap sends nothing and the dialog stays open until they arrive.
        adaptor.friendsAdaptor.activity.myRefComments.child(feedItem.key_id.toString()).addValueEventListener(ReplyCommentsValueListener(main_id,parent_id))
        img_reply_send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (main_id.element == null) return

                // An empty field writes nothing, but the dialog still closes below.
                if (edt_reply_comment.text.length > 0) {


                    // push() makes a new unique child key, which is also stored as the record's
                    // own id.
                    val myRef = adaptor.friendsAdaptor.activity.myRefComments.push()

                    val postValues = mutableMapOf<String, Any?>()
                    postValues.put("id", myRef.key)
                    // post_id and main_id both get the top comment's id, so a reply to a reply
                    // still hangs off the thread's root.
                    postValues.put("post_id", main_id.element.toString())
                    postValues.put("comment_by", adaptor.friendsAdaptor.activity.auth.currentUser!!.uid.toString())
                    postValues.put("comment", edt_reply_comment.text.toString())
                    postValues.put("parent_id", parent_id.element.toString())
                    postValues.put("reply", "")
                    postValues.put("main_id", main_id.element.toString())
                    // Milliseconds are cut to whole seconds by integer division: 5999 ms gives 5.
                    postValues.put("created_at", System.currentTimeMillis() / 1000)
                    postValues.put("updated_at", System.currentTimeMillis() / 1000)

                    myRef.setValue(postValues)


                    // A "1" keyed by the new reply's id is recorded under the top comment's reply
                    // child.
                    adaptor.friendsAdaptor.activity.myRefComments.child(main_id.element.toString()).child("reply").child(myRef.key!!).setValue("1")

                    // Reads the top comment once, after the marker write is issued, to notify the
                    // replied-to user and update their notification count.
                    adaptor.friendsAdaptor.activity.myRefComments.child(main_id.element.toString()).addListenerForSingleValueEvent(
                        ReplyNotificationListener(ReplyNotifier(adaptor.friendsAdaptor.activity, parent_id, deviceToken))
                    )

                    val edtComment = adaptor.friendsAdaptor.activity.findViewById<EditText>(R.id.edt_comment)
                    edtComment.setText(null)
                    try {
                        // hide the soft keyboard
                        val imm = adaptor.friendsAdaptor.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // If nothing has focus, currentFocus!! throws, and the empty catch
                        // swallows it.
                        imm.hideSoftInputFromWindow(adaptor.friendsAdaptor.activity.currentFocus!!.windowToken, 0)
                    }catch (e:Exception){}


                }
                dialog.dismiss()
            }
        })

        img_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        dialog.show()
        // Applied after show(), so the prepared width, bottom gravity and animation replace the
        // attributes of the window now on screen.
        window.attributes = lp
    }
}

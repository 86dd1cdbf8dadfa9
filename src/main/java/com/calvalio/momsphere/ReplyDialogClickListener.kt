/*
 * Opens a full-width reply dialog at the bottom of the screen for one comment in
 * PostCommentsActivity's adaptor. On click it inflates the reply layout and labels it with the
 * commenter's name from the row holder. It then starts a listener on the comment's record that
 * fills a shared name holder. Both holders and the text box go to the send button's listener, and
 * the close button dismisses the dialog.
 */
package com.calvalio.momsphere

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/**
 * Nested class of FriendsListAdaptor inner class to handle click of reply button to show dialog
 */
internal class ReplyDialogClickListener(
    val adaptor: PostCommentsActivity.FriendsListAdaptor,
    private val holder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder,
    val feedItem: CommentsListItem
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val mContext: Context = adaptor.view!!.context
        val mBuilder = AlertDialog.Builder(mContext)
        val inflater = adaptor.activity.layoutInflater
        val mView: View = inflater.inflate(R.layout.reply_comment_dialog, null)
        mBuilder.setView(mView)
        val alertDialog: AlertDialog = mBuilder.create()
        val lp = WindowManager.LayoutParams()
        alertDialog.window!!.setBackgroundDrawableResource(R.color.colorPrimary)
        // Copies the window's current attributes, so only width, height, gravity and animation are
        // overridden below.
        lp.copyFrom(alertDialog.window!!.attributes)

        //This makes the alertDialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        lp.windowAnimations = R.style.DialogAnimation
        val imgClose: ImageView = mView.findViewById(R.id.img_close)
        val imgSend: ImageView = mView.findViewById(R.id.img_reply_send)
        val txtName: TextView = mView.findViewById(R.id.txt_reply_name)
        val edtComments: EditText = mView.findViewById(R.id.edt_reply_comment)
        // Reuses the name already shown in the comment row, so the heading needs no database read.
        txtName.text = "Replying to ${holder.txt_name.text.toString()}"
        // Shared holders filled in by the listeners below
        val name = Ref.ObjectRef<String?>()
        // Starts as null here; only the send listener it is passed to can fill it.
        val device_token = Ref.ObjectRef<String?>()
        adaptor.activity.myRefComments.child("${feedItem.key_id}").addValueEventListener(
            ReplyCommentsListener(name))
        imgSend.setOnClickListener(ReplySubmitClickListener(this, edtComments, name, device_token, alertDialog))
        imgClose.setOnClickListener(DismissDialogClickListener(alertDialog))
        alertDialog.show()
        // The prepared attributes are applied once the dialog is shown, giving it full width,
        // bottom gravity and the slide animation.
        alertDialog.window!!.attributes = lp
    }
}

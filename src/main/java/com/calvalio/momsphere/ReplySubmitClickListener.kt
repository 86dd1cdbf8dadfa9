/*
 * Posts the typed reply as a new comment record and closes the dialog. The record is written under
 * a freshly pushed key. That key is flagged under the main comment's reply child, and a one-shot
 * read of the main comment is handed to ReplyNotificationListener.
 */
package com.calvalio.momsphere

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.firebase.database.DatabaseReference
import kotlin.jvm.internal.Ref

internal class ReplySubmitClickListener (val parent: ReplyDialogClickListener, private val edt_reply_comment: EditText, val sub_par_id: Ref.ObjectRef<String?>, val sub_par_device_token: Ref.ObjectRef<String?>, private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Before the comment's author has been read, the tap sends nothing and the dialog stays open.
        if (sub_par_id.element == null) return
        // Empty text writes nothing, and the dialog is still dismissed below.
        if (edt_reply_comment.text.length > 0) {

            // push() makes a unique key locally, and it becomes both the record's id and the reply
            // marker's child name.
            val replyRef: DatabaseReference = parent.adaptor.activity.myRefComments.push()
            val post: MutableMap<String, Any?> = LinkedHashMap()
            post["id"] = replyRef.key
            post["post_id"] = "${parent.adaptor.activity.post_id}"
            post["comment_by"] = parent.adaptor.activity.auth.currentUser!!.uid.toString()
            post["comment"] = edt_reply_comment.text.toString()
            post["parent_id"] = "${sub_par_id.element}"
            post["reply"] = ""
            post["main_id"] = "${parent.feedItem.key_id}"
            // Timestamps are whole seconds since the epoch.
            post["created_at"] = System.currentTimeMillis() / 1000
            post["updated_at"] = System.currentTimeMillis() / 1000
            replyRef.setValue(post)

            parent.adaptor.activity.myRefComments.child("${parent.feedItem.key_id}").child("reply").child(replyRef.key!!).setValue("1")
            parent.adaptor.activity.myRefComments.child("${parent.feedItem.key_id}").addListenerForSingleValueEvent(
                ReplyNotificationListener(this)
            )
            val edt_comment = parent.adaptor.activity.findViewById<EditText>(R.id.edt_comment)
            // Clears the activity's main comment box, not the dialog's reply field.
            edt_comment.setText(null)
            // Swallows failures such as a null currentFocus, in which case the keyboard just stays
            // open.
            try {
                val imm: InputMethodManager =
                    parent.adaptor.activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    parent.adaptor.activity.currentFocus!!
                        .windowToken, 0
                )
            } catch (e: Exception) {
            }
        }
        alertDialog.dismiss()
    }
}

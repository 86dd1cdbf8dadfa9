/*
 * Asks for confirmation in a custom dialog before removing a child. Confirming deletes the child's
 * node under myRefChild and its entry in the signed-in user's childMetaData, both keyed by
 * feedItem's key_id. These are two separate writes, after which the dialog closes; cancelling only
 * closes it.
 */
package com.calvalio.momsphere

import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.calvalio.momsphere.EditProfileActivity.ChildListAdaptor

internal class DeleteChildClickListener(
    private val adaptor: ChildListAdaptor,
    private val feedItem: ChildListItem?,
) : View.OnClickListener {
    override fun onClick(v: View) {
        //ask for confirmation, then delete the selected child
        val alertDialog: AlertDialog
        val builder = AlertDialog.Builder(adaptor.activity)
        val inflater = adaptor.activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.remove_dialog, null)
        builder.setView(dialogView)
        alertDialog = builder.create()
        dialogView.findViewById<TextView>(R.id.txt_cont).text = "Are you sure you want to delete child ?"
        dialogView.findViewById<Button>(R.id.btn_add_child).setOnClickListener {
            // With a null feedItem, key_id.toString() yields the text null, which is then used as
            // the key.
            adaptor.activity.myRefChild.child(feedItem?.key_id.toString()).removeValue()
            adaptor.activity.myRef.child(adaptor.activity.auth.currentUser!!.uid).child("childMetaData")
                .child(feedItem?.key_id.toString()).removeValue()
            alertDialog.dismiss()
            // The toast is shown right away, without waiting for either removal to finish.
            Toast.makeText(adaptor.activity.applicationContext, " Child  Deleted", Toast.LENGTH_SHORT)
                .show()        }
        dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener(CancelDialogClickListener(alertDialog))
        alertDialog.show()
    }

}

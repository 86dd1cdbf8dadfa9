/*
 * Shows a confirmation built from the remove_dialog layout. On confirm, it deletes the child's
 * record under myRefChild and the matching childMetaData entry under the signed-in user in myRef,
 * both keyed by the item's key_id.
 */
package com.calvalio.momsphere

import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.calvalio.momsphere.SubmitDetailsActivity.ChildListAdaptor

/**
 * Asks for confirmation and deletes a child with its metadata.
 **/
internal class CloseClickListener(private var adaptor: ChildListAdaptor, private var feedItem: ChildListItem) : View.OnClickListener {

    override fun onClick(view: View) {
        val builder = AlertDialog.Builder(this.adaptor.activity)
        val inflater = this.adaptor.activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.remove_dialog, null)
        builder.setView(dialogView)
        val remove_dialog = builder.create()
        // The layout's btn_add_child button serves as the confirm button, and btn_cancel only
        // closes.
        dialogView.findViewById<TextView>(R.id.txt_cont).setText("Are you sure you want to delete child ?")
        dialogView.findViewById<Button>(R.id.btn_add_child).setOnClickListener {
            this.adaptor.activity.myRefChild.child(this.feedItem.key_id.toString())
                .removeValue()

            // Needs a signed-in user, since currentUser!! throws when there is none.
            this.adaptor.activity.myRef.child(this.adaptor.activity.auth.currentUser!!.uid)
                .child("childMetaData")
                .child(this.feedItem.key_id.toString())
                .removeValue()
            // Neither removal is awaited, so the dialog closes and the toast shows whatever the
            // outcome of the deletes.
            remove_dialog.dismiss()
            Toast.makeText(this.adaptor.activity.applicationContext, " Child  Deleted", Toast.LENGTH_SHORT).show()
        }

        dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener { remove_dialog.dismiss() }

        remove_dialog.show()
    }

}

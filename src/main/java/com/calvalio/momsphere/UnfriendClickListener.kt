/*
 * Shows a confirmation dialog, built from the remove_dialog layout, that names activity.name in
 * its prompt. Its confirm button gets a ConfirmUnfriendClickListener, which reaches back through
 * this listener's activity field to delete the friendship. The cancel button only dismisses the
 * dialog.
 */
package com.calvalio.momsphere

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

class UnfriendClickListener(val activity: MyFriendProfileActivity) : View.OnClickListener {


    override fun onClick(v: View?) {
            val dialogBuilder = AlertDialog.Builder(activity)
            val inflater = activity.layoutInflater
            val dialogView = inflater.inflate(R.layout.remove_dialog, null)
            dialogBuilder.setView(dialogView)
            // The dialog is created before show() so that the same instance can be passed to both
            // button handlers.
            val alertDialog = dialogBuilder.create()
            var txt_cont = dialogView.findViewById<TextView>(R.id.txt_cont)
            txt_cont.text = "Are you sure you want to un-friend " + activity.name + " ?"

            var btn_add = dialogView.findViewById<Button>(R.id.btn_add_child)
            // Handing over alertDialog lets the confirm handler close this dialog itself.
            btn_add.setOnClickListener(ConfirmUnfriendClickListener(this,alertDialog))


            var btn_cancel = dialogView.findViewById<Button>(R.id.btn_cancel)
            btn_cancel.setOnClickListener(RemoveDialogCancelListener(alertDialog))


            alertDialog.show()

        }
    }

/*
 * Shows a small dialog with add, remove and cancel rows when the profile picture is clicked. Each
 * click builds a new dialog. The rows go to CropImageClick, RemoveImageClick and
 * CancelDialogClick, and the first two also get this object to reach the activity. Each handler
 * dismisses the dialog itself.
 */
package com.calvalio.momsphere

import android.widget.LinearLayout
import android.view.View
import androidx.appcompat.app.AlertDialog

internal class ProfileImageClick(val activity: EditProfileActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.edit_image_popup, null)
        builder.setView(dialogView)
        val alertDialog = builder.create()

        val add = dialogView.findViewById<LinearLayout>(R.id.line_add)
        val remove = dialogView.findViewById<LinearLayout>(R.id.line_remove)
        val cancel = dialogView.findViewById<LinearLayout>(R.id.line_cancel)
        add.setOnClickListener(CropImageClick(this, alertDialog))
        remove.setOnClickListener(RemoveImageClick(this, alertDialog))
        cancel.setOnClickListener(CancelDialogClick(alertDialog))

        alertDialog.show()
    }
}

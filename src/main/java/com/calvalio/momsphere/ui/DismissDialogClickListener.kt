/*
 * Closes the given AlertDialog when the view it is set on is clicked.
 */
package com.calvalio.momsphere.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogClickListener(val alertDialog: AlertDialog): View.OnClickListener {

    override fun onClick(v: View) {
        alertDialog.dismiss()
    }
}

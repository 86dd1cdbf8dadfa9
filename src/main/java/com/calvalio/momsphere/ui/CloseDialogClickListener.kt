/*
 * Closes the wrapped AlertDialog on any click of the view it listens to.
 */
package com.calvalio.momsphere.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

class CloseDialogClickListener(private val dialog: AlertDialog) :
    View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }

}

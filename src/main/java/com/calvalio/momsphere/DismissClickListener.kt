package com.calvalio.momsphere

import android.view.View

import androidx.appcompat.app.AlertDialog

/**
 * Closes the given dialog on click, whichever view the listener is attached to.
 */
class DismissClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        alertDialog.dismiss()
    }
}

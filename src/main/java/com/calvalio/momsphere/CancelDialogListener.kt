/*
 * Closes the given dialog when its view is clicked, without saving anything.
 */
package com.calvalio.momsphere

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class CancelDialogListener(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}

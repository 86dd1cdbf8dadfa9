package com.calvalio.momsphere.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

class CancelDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }

}

/**
 * The Feed post binder's name for the report dialog's cancel button.
 */
typealias CancelReportListener = CancelDialogClickListener

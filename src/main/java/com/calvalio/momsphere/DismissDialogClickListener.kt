package com.calvalio.momsphere

import android.app.Dialog
import android.view.View

/**
 * Closes the given dialog; it must be non-null when clicked.
 */
internal class DismissDialogClickListener(private val dialog: Dialog?) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog!!.dismiss()
    }
}

// The close icons of the reply dialog and of a friend's post likes dialog.
internal typealias DialogCloseClickListener = DismissDialogClickListener
internal typealias LikesDialogCloseListener = DismissDialogClickListener

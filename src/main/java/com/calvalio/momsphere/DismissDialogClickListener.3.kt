package com.calvalio.momsphere

import android.app.Dialog
import android.view.View

/**
 * Closes the dialog it was built with. It is wired to the close icon of the likes dialog.
 */
internal class DismissDialogClickListener (private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}

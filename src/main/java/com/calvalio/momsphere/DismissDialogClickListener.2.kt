package com.calvalio.momsphere

import android.app.Dialog
import android.view.View

/**
 * Closes the dialog it was given. ShowLikesClickListener sets it on the close icon.
 */
class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog!!.dismiss()
    }
}

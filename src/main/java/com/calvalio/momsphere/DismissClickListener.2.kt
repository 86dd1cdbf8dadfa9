package com.calvalio.momsphere

import android.app.Dialog
import android.view.View

/**
 * Only closes the dialog. On the report dialog, cancel writes nothing.
 */
class DismissClickListener(
    val dialog: Dialog,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }

}

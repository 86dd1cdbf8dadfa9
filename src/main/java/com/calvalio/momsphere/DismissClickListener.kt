package com.calvalio.momsphere

import android.app.Dialog
import android.view.View

/**
 * Closes the given dialog on click, whichever view the listener is attached to. On the report
 * dialog, cancel writes nothing.
 */
class DismissClickListener(val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}

/*
 * Closes the given dialog on click; a null dialog throws.
 */
package com.calvalio.momsphere

import android.app.Dialog
import android.view.View

internal class DismissDialogClickListener(private val dialog: Dialog?) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog!!.dismiss()
    }
}

/*
 * Click listener that dismisses the dialog it was built with, whichever view is clicked.
 */
package com.calvalio.momsphere.ui

import android.app.Dialog
import android.view.View

internal class DialogDismissListener(
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}

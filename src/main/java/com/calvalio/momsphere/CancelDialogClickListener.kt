/*
 * Closes the given alert dialog when its view is clicked; a null dialog throws.
 */
package com.calvalio.momsphere

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class CancelDialogClickListener(private val alertDialog: AlertDialog?) : View.OnClickListener {
    override fun onClick(v: View) {
        alertDialog!!.dismiss()
    }
}

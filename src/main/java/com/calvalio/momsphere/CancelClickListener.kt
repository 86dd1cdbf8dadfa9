/*
 * Dismisses the wrapped AlertDialog whenever the view it is attached to is clicked.
 */
package com.calvalio.momsphere

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class CancelClickListener (private val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}

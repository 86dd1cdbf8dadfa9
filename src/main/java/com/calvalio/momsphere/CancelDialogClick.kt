/*
 * Only dismisses the given dialog on click; the image dialog uses it for its cancel row.
 */
package com.calvalio.momsphere

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class CancelDialogClick(private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}

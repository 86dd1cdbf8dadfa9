/*
 * A click handler whose only action is to dismiss the AlertDialog it was given.
 */
package com.calvalio.momsphere

import android.view.View
import androidx.appcompat.app.AlertDialog

class OptionsDialogCancelListener(val alertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
    }
}

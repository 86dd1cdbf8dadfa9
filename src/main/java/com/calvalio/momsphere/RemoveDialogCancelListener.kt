/*
 * The cancel handler for the un-friend dialog, which only dismisses the given AlertDialog.
 */
package com.calvalio.momsphere

import android.view.View
import androidx.appcompat.app.AlertDialog

class RemoveDialogCancelListener(val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
            alertDialog.dismiss()
        }
    }

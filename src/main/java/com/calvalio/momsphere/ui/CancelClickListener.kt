/*
 * Closes the given dialog when its view is clicked, whatever view that is.
 */
package com.calvalio.momsphere.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

class CancelClickListener(private val alertDialog: AlertDialog) : View.OnClickListener {

  override fun onClick(v: View?) {
    alertDialog.dismiss()
  }
}

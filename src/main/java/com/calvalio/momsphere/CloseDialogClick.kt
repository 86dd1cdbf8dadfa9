/*
 * Closes the about-me dialog without copying its text anywhere. It dismisses the dialog, then
 * tries to hide the keyboard through the activity, which it reaches via the AboutMeClick that
 * created it.
 */
package com.calvalio.momsphere

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog

internal class CloseDialogClick(private val aboutMeClick: AboutMeClick, private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        alertDialog.dismiss()
        try {
            val inputManager = aboutMeClick.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(aboutMeClick.activity.currentFocus!!.windowToken, 0)
        } catch (ignored: java.lang.Exception) {
        }
    }
}

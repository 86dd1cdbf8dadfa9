/*
 * Dismisses the about dialog without copying its text back, then hides the soft keyboard; when
 * nothing has focus the !! throws and the empty catch ignores it.
 */
package com.calvalio.momsphere

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog

class AboutMeCloseListener(private val outer: AboutMeClickListener, private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        alertDialog.dismiss()
        try {

            val inputMethodManager = outer.activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(outer.activity.currentFocus!!.windowToken, 0)

        } catch (e: Exception) {
        }
    }
}

/*
 * Hides the keyboard, dismisses the about dialog, then copies the dialog's edited text into the
 * activity's edt_about_txt view.
 */
package com.calvalio.momsphere

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

class AboutMeSaveListener(private val outer: AboutMeClickListener, private val alertDialog: AlertDialog, private val edtAboutType: EditText) : View.OnClickListener {

    override fun onClick(v: View?) {
        try {

            val inputMethodManager = outer.activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // A missing focused view makes !! throw; the catch skips only the keyboard step, so
            // the save below still runs.
            inputMethodManager.hideSoftInputFromWindow(outer.activity.currentFocus!!.windowToken, 0)

        } catch (e: Exception) {
        }

        alertDialog.dismiss()

        val aboutText = outer.activity.findViewById<TextView>(R.id.edt_about_txt)
        aboutText.text = edtAboutType.text.toString()

    }

}

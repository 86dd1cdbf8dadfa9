/*
 * Copies the about-me dialog's text into the screen's about text view, after trying to hide the
 * keyboard and dismissing the dialog. The text is only placed on screen; this class writes nothing
 * to the database.
 */
package com.calvalio.momsphere

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

internal class SaveAboutClick(private val aboutMeClick: AboutMeClick, private val alertDialog: AlertDialog, private val aboutText: EditText) : View.OnClickListener {

    override fun onClick(v: View?) {

        try {
            val inputManager = aboutMeClick.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(aboutMeClick.activity.currentFocus!!.windowToken, 0)
        } catch (ignored: java.lang.Exception) {
        }

        alertDialog.dismiss()

        aboutMeClick.activity.findViewById<TextView>(R.id.edt_about_txt).text = aboutText.text.toString()

    }
}

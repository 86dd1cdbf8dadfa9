/*
 * Opens a full-screen, bottom-anchored dialog for editing the activity's "about" text, prefilled
 * from the edt_about_txt view. Before it opens, the user-name field loses focus and the soft
 * keyboard is hidden. The close and save buttons get AboutMeCloseListener and AboutMeSaveListener.
 * Each is handed this listener, for its activity, and the dialog it dismisses. Only save writes
 * text back.
 */
package com.calvalio.momsphere

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText

class AboutMeClickListener(val activity: SubmitDetailsActivity) : View.OnClickListener {


    override fun onClick(v: View?) {
        val edtUserName = activity.findViewById<TextInputEditText>(R.id.edt_user_name)
        edtUserName.clearFocus()
        try {

            val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // If no view holds focus, currentFocus!! throws and the empty catch swallows it, so
            // the dialog still opens.
            inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)

        } catch (e: Exception) {
        }

        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val dialogLayout = inflater.inflate(R.layout.about_me_dialog, null)
        builder.setView(dialogLayout)
        val alertDialog = builder.create()
        // Starts from the dialog's own attributes through copyFrom below, then is overridden to
        // fill the screen, sit at the bottom and use DialogAnimation.
        val wlmp = WindowManager.LayoutParams()
        alertDialog.window!!.setBackgroundDrawableResource(R.color.colorPrimary)
        wlmp.copyFrom(alertDialog.window!!.attributes)
        wlmp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlmp.height = WindowManager.LayoutParams.MATCH_PARENT
        wlmp.gravity = Gravity.BOTTOM
        wlmp.windowAnimations = R.style.DialogAnimation

        val btnClose = dialogLayout.findViewById<ImageView>(R.id.img_close)
        btnClose.setOnClickListener(AboutMeCloseListener(this, alertDialog))

        val edtAboutType = dialogLayout.findViewById<EditText>(R.id.edt_about_type)
        val edtAbout = activity.findViewById<TextView>(R.id.edt_about_txt)
        // The editor starts with the current text, so saving without edits writes the same value
        // back.
        edtAboutType.setText(edtAbout.text.toString())

        val btnSave = dialogLayout.findViewById<ImageView>(R.id.img_save)
        btnSave.setOnClickListener(AboutMeSaveListener(this, alertDialog, edtAboutType))

        alertDialog.show()
        // Layout params are applied after show() so the full-screen size takes effect
        alertDialog.window!!.attributes = wlmp
    }
}

/**
 * A second name for AboutMeClickListener; both refer to one class.
 */
typealias AboutClickListener = AboutMeClickListener

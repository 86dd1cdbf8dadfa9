/*
 * Opens a full-screen, bottom-anchored dialog for editing the about-me text on the edit-profile
 * screen. A click first takes focus off the username field and tries to hide the keyboard. It then
 * inflates the dialog and copies the current about-me text into it. The close and save icons go to
 * CloseDialogClick and SaveAboutClick, which both get this object so they can reach the activity.
 */
package com.calvalio.momsphere

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText

internal class AboutMeClick(val activity: EditProfileActivity) : View.OnClickListener {
    override fun onClick(v: View?) {

        activity.findViewById<TextInputEditText>(R.id.edt_user_name).clearFocus()
        try {
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // currentFocus may be null, so the !! can throw; the catch swallows that and any other
            // failure, and the keyboard then stays as it is.
            inputManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        } catch (ignored: java.lang.Exception) {
        }

        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.about_me_dialog, null)
        builder.setView(dialogView)
        val alertDialog = builder.create()

        val wmlp = WindowManager.LayoutParams()

        alertDialog.window!!.setBackgroundDrawableResource(R.color.colorPrimary)
        // Copying the dialog's own attributes first keeps its other window settings, so only the
        // size, gravity and animation change below.
        wmlp.copyFrom(alertDialog.window!!.attributes)

        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.gravity = Gravity.BOTTOM

        wmlp.windowAnimations = R.style.DialogAnimation


        dialogView.findViewById<ImageView>(R.id.img_close).setOnClickListener(CloseDialogClick(this, alertDialog))

        val autoText = dialogView.findViewById<EditText>(R.id.edt_about_type)


        // The dialog starts from the text now shown on screen, not from a stored value, so an
        // earlier saved edit carries over.
        autoText.setText(activity.findViewById<TextView>(R.id.edt_about_txt).text.toString())

        dialogView.findViewById<ImageView>((R.id.img_save)).setOnClickListener(SaveAboutClick(this, alertDialog, autoText))

        alertDialog.show()
        // The layout built above is applied only after show(), giving the showing window full
        // width and height, bottom gravity and the DialogAnimation style.
        alertDialog.window!!.attributes = wmlp

    }
}

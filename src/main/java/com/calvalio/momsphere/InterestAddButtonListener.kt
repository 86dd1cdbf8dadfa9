/*
 * Adds the typed interest as a removable chip to the chip group and appends its text to
 * activity.mylist, up to a limit of five entries. Each chip's close icon removes the chip and its
 * entry again. The listener also switches between the empty-state text and the chip group, and
 * shows txt_5 when the limit is reached.
 */
package com.calvalio.momsphere

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class InterestAddButtonListener(val activity: EditProfileActivity, private val edt_interest: EditText, val chipsPrograms: ChipGroup, private val txt_empty_ins_dia: TextView, private val txt_5: TextView):
    View.OnClickListener{
    override fun onClick(v: View?) {
        // Adding is allowed while the list holds four entries or fewer. With four, one more makes
        // five; the next click finds five and shows txt_5 instead.
        if (activity.mylist.size <= 4) {
            // An empty input adds nothing but still hides the limit notice.
            if (edt_interest.text.isNotEmpty()) {
                val chip = Chip(activity)
                chip.text = edt_interest.text.toString()
                chip.isCloseIconEnabled = true
                chip.setCloseIconSizeResource(R.dimen.activity_horizontal_margin)
                chip.setCloseIconResource(R.drawable.ic_remove_chip)
                chip.setChipBackgroundColorResource(R.color.colorAccent)
                chip.setTextColor(activity.resources.getColor(android.R.color.white))
                chip.setCloseIconTintResource(android.R.color.white)
                chip.chipCornerRadius = 10f
                chipsPrograms.addView(chip)
                // The entry stores the same text as the chip. This is what lets the close listener
                // find the entry again by the chip's text.
                activity.mylist.add(edt_interest.text.toString())
                chip.setOnCloseIconClickListener(NewChipCloseListener(this,chip))
                edt_interest.setText(null)
                // Hiding the keyboard needs a focused view. When currentFocus is null the call
                // throws, the exception is ignored, and the keyboard stays as it is.
                try {
                    val inm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
                } catch (e: Exception) {
                }

                // Emptiness is tested through the list's string form.
                if (activity.mylist.toString() == "[]") {
                    txt_empty_ins_dia.visibility = View.VISIBLE
                    chipsPrograms.visibility = View.GONE
                } else {
                    txt_empty_ins_dia.visibility = View.GONE
                    chipsPrograms.visibility = View.VISIBLE
                }
            }
            // On every click below the limit the notice is hidden, whether or not a chip was
            // added.
            txt_5.visibility = View.GONE
        }
        else
        {
            txt_5.visibility=View.VISIBLE}
    }
}

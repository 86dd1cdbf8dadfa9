/*
 * Adds the typed interest as a removable chip in the dialog and appends it to the activity's
 * mylist, up to five entries. txt5 shows when the limit blocks an add. The empty-state text and
 * the chip group swap visibility after each add.
 */
package com.calvalio.momsphere

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class AddInterestButtonListener(private val outer: AddInterestClickListener, private val edtInterest: EditText, private val chipsPrograms: ChipGroup, private val txtEmptyInsDia: TextView, private val txt5: TextView) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Checked before adding: at size 4 the add still goes through and the list becomes 5; at
        // size 5 txt5 shows instead.
        if (outer.activity.mylist.size <= 4) {
            if (edtInterest.text.isNotEmpty())
            {
                val chip = Chip(outer.activity)
                chip.text = edtInterest.text.toString()
                chip.isCloseIconEnabled = true
                chip.setCloseIconSizeResource(R.dimen.activity_horizontal_margin)
                chip.setCloseIconResource(R.drawable.ic_remove_chip)
                chip.setChipBackgroundColorResource(R.color.colorAccent)
                chip.setTextColor(outer.activity.resources.getColor(android.R.color.white))
                chip.setCloseIconTintResource(android.R.color.white)
                chipsPrograms.addView(chip)
                outer.activity.mylist.add(edtInterest.text.toString())
                // Closing the chip removes its text from mylist and the chip from the group, which
                // frees a slot under the limit.
                chip.setOnCloseIconClickListener {
                    outer.activity.mylist.remove(chip.text.toString())
                    chipsPrograms.removeView(chip)
                }
                edtInterest.text = null

                // After a successful add the list cannot print as "[]", so the else branch runs
                // here.
                if (outer.activity.mylist.toString() == "[]") {
                    txtEmptyInsDia.visibility = View.VISIBLE
                    chipsPrograms.visibility = View.GONE
                } else {
                    txtEmptyInsDia.visibility = View.GONE
                    chipsPrograms.visibility = View.VISIBLE
                }
            }
            // Hidden even when the input was empty, because the limit was not reached.
            txt5.visibility=View.GONE
        } else {
            txt5.visibility=View.VISIBLE
        }
    }
}

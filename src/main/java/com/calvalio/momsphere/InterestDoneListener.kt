/*
 * Runs when the dialog's btn_add_child is pressed. It clears the activity's chipsPrograms1 and
 * rebuilds it from mylist. Then it switches txt_empty_ins and the group by whether the list is
 * empty, and dismisses the dialog.
 */
package com.calvalio.momsphere

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class InterestDoneListener(private val outer: AddInterestClickListener, private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Without clearing first, each Done press would add a second copy of every interest
        // already shown.
        outer.activity.findViewById<ChipGroup>(R.id.chipsPrograms1).removeAllViews()
        if (outer.activity.mylist != null) {
            for (interest in outer.activity.mylist) {
                val chip = Chip(outer.activity)
                chip.text = interest
                chip.isCloseIconEnabled = true
                chip.setCloseIconSizeResource(R.dimen.activity_horizontal_margin)
                chip.setCloseIconResource(R.drawable.ic_remove_chip)
                chip.setChipBackgroundColorResource(R.color.colorAccent)
                chip.setTextColor(outer.activity.resources.getColor(android.R.color.white))
                chip.setCloseIconTintResource(android.R.color.white)
                outer.activity.findViewById<ChipGroup>(R.id.chipsPrograms1).addView(chip)
                // Removing here edits the shared mylist, so the next time the dialog opens the
                // chip is gone there too.
                chip.setOnCloseIconClickListener {
                    outer.activity.mylist.remove(chip.text.toString())
                    outer.activity.findViewById<ChipGroup>(R.id.chipsPrograms1).removeView(chip)
                }
            }
        }

        // For example, with mylist holding only "yoga", the chip group shows and txt_empty_ins
        // hides.
        if (outer.activity.mylist.toString() == "[]") {
            outer.activity.findViewById<TextView>(R.id.txt_empty_ins).visibility = View.VISIBLE
            outer.activity.findViewById<ChipGroup>(R.id.chipsPrograms1).visibility = View.GONE
        } else {
            outer.activity.findViewById<TextView>(R.id.txt_empty_ins).visibility = View.GONE
            outer.activity.findViewById<ChipGroup>(R.id.chipsPrograms1).visibility = View.VISIBLE
        }
        alertDialog.dismiss()
    }
}

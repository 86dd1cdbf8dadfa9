/*
 * Rebuilds the interest chips on the edit-profile screen from the activity's mylist when the
 * interest dialog's done button is pressed, then closes the dialog. All existing chips are removed
 * first, so the group mirrors the current list instead of piling up duplicates. Each chip gets a
 * close icon handled by an InterestChipCloseListener, which is given this listener and the chip.
 * Afterwards exactly one of the empty-interests text and the chip group is visible.
 */
package com.calvalio.momsphere

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

internal class InterestDialogDoneListener(val activity: EditProfileActivity, private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.findViewById<ChipGroup>(R.id.chipsPrograms1).removeAllViews()
        activity.mylist?.forEach {
            val chip = Chip(activity)
            chip.text = it
            chip.isCloseIconEnabled = true
            chip.setCloseIconSizeResource(R.dimen.activity_horizontal_margin)
            chip.setCloseIconResource(R.drawable.ic_remove_chip)
            chip.setChipBackgroundColorResource(R.color.colorAccent)
            chip.setTextColor(activity.resources.getColor(android.R.color.white))
            chip.setCloseIconTintResource(android.R.color.white)
            chip.chipCornerRadius = 10F
            activity.findViewById<ChipGroup>(R.id.chipsPrograms1).addView(chip)
            chip.setOnCloseIconClickListener(InterestChipCloseListener(this, chip))
        }
        // An empty list prints as [], so this branch shows the empty-state text.
        if (activity.mylist.toString()=="[]") {
            activity.findViewById<TextView>(R.id.txt_empty_ins).visibility = View.VISIBLE
            activity.findViewById<ChipGroup>(R.id.chipsPrograms1).visibility = View.GONE
        } else {
            activity.findViewById<TextView>(R.id.txt_empty_ins).visibility = View.GONE
            activity.findViewById<ChipGroup>(R.id.chipsPrograms1).visibility = View.VISIBLE
        }
        alertDialog.dismiss()
    }
}

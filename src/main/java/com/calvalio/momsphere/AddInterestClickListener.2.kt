package com.calvalio.momsphere

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * Opens a dialog for editing activity.mylist, shown as removable chips, and copies the final list
 * onto the form's chipsPrograms1 group when confirmed.
 */
class AddInterestClickListener(private val activity: SubmitDetailsActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        val builder1 = AlertDialog.Builder(activity)

        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.add_interest_dialog, null)
        builder1.setView(dialogView)
        val dialog = builder1.create()

        val edt_interest = dialogView.findViewById<EditText>(R.id.edt_interest)
        val btn_add = dialogView.findViewById<Button>(R.id.btn_add)
        val btn_add_child = dialogView.findViewById<Button>(R.id.btn_add_child)
        val chipGroup = dialogView.findViewById(R.id.chipsPrograms) as ChipGroup
        val textEmpty = dialogView.findViewById<TextView>(R.id.txt_empty_ins_dia)
        val txt5 = dialogView.findViewById<TextView>(R.id.txt_5)
        // An empty list prints as "[]", so this shows the empty-state text instead of the chips.
        if (activity.mylist.toString() == "[]") {
            textEmpty.visibility = View.VISIBLE
            chipGroup.visibility = View.GONE
        } else {
            textEmpty.visibility = View.GONE
            chipGroup.visibility = View.VISIBLE
            // The dialog's chips are rebuilt from mylist each time it opens, so earlier removals
            // and additions are already reflected.
            for (item in activity.mylist) {
                val percentChip = Chip(activity)
                percentChip.text = item
                percentChip.isCloseIconEnabled = true
                percentChip.setCloseIconSizeResource(R.dimen.activity_horizontal_margin)
                percentChip.setCloseIconResource(R.drawable.ic_remove_chip)
                percentChip.setChipBackgroundColorResource(R.color.colorAccent)
                percentChip.setTextColor(activity.resources.getColor(android.R.color.white))
                percentChip.setCloseIconTintResource(android.R.color.white)

                chipGroup.addView(percentChip)
                percentChip.setOnCloseIconClickListener(RemoveInterestChipListener(this, percentChip, chipGroup))
            }

        }

        btn_add.setOnClickListener {
            // Caps the list at five: with five entries, size is 5 > 4, so a sixth is refused and
            // txt5 is shown.
            if (activity.mylist.size > 4) {
                txt5.visibility = View.VISIBLE
            } else {
                // Blank input is ignored. Duplicates are not checked, so the same text can be
                // added twice.
                if (edt_interest.text.isNotEmpty()) {
                    val percentChip = Chip(activity)
                    percentChip.text = edt_interest.text.toString()
                    percentChip.isCloseIconEnabled = true
                    percentChip.setCloseIconSizeResource(R.dimen.activity_horizontal_margin)
                    percentChip.setCloseIconResource(R.drawable.ic_remove_chip)
                    percentChip.setChipBackgroundColorResource(R.color.colorAccent)
                    percentChip.setTextColor(activity.resources.getColor(android.R.color.white))
                    percentChip.setCloseIconTintResource(android.R.color.white)
                    chipGroup.addView(percentChip)
                    // The chip and the list entry are added together so the dialog and mylist stay
                    // in step.
                    activity.mylist.add(edt_interest.text.toString())
                    percentChip.setOnCloseIconClickListener {
                        // remove() drops only the first matching entry, so with duplicates one
                        // copy stays in mylist.
                        activity.mylist.remove(percentChip.text.toString())
                        chipGroup.removeView(percentChip)
                    }
                    // Clears the field so the next interest starts empty.
                    edt_interest.text = null
                    // If the list is empty
                    if (activity.mylist.toString() == "[]") {
                        textEmpty.visibility = View.VISIBLE
                        chipGroup.visibility = View.GONE
                    } else {
                        textEmpty.visibility = View.GONE
                        chipGroup.visibility = View.VISIBLE
                    }
                }
                // Runs whenever the list is under the cap, even for blank input, so the limit
                // warning is hidden again.
                txt5.visibility = View.GONE
            }

        }

        btn_add_child.setOnClickListener {
            // Cleared first so confirming twice does not leave duplicate chips on the form.
            activity.findViewById<ChipGroup>(R.id.chipsPrograms1).removeAllViews()

            if (activity.mylist != null) {
                for (item in activity.mylist) {
                    val percentChip = Chip(activity)
                    percentChip.text = item
                    percentChip.isCloseIconEnabled = true
                    percentChip.setCloseIconSizeResource(R.dimen.activity_horizontal_margin)
                    percentChip.setCloseIconResource(R.drawable.ic_remove_chip)
                    percentChip.setChipBackgroundColorResource(R.color.colorAccent)
                    percentChip.setTextColor(activity.resources.getColor(android.R.color.white))
                    percentChip.setCloseIconTintResource(android.R.color.white)

                    activity.findViewById<ChipGroup>(R.id.chipsPrograms1).addView(percentChip)
                    // Removing a form chip also removes its text from mylist, keeping the list as
                    // the source of truth.
                    percentChip.setOnCloseIconClickListener {
                        activity.mylist.remove(percentChip.text.toString())
                        val chipGroup2 = activity.findViewById<ChipGroup>(R.id.chipsPrograms1)
                        chipGroup2.removeView(percentChip)
                    }
                }
            }
            if (activity.mylist.toString() == "[]") {
                activity.findViewById<TextView>(R.id.txt_empty_ins).visibility = View.VISIBLE
                activity.findViewById<ChipGroup>(R.id.chipsPrograms1).visibility = View.GONE
            } else {
                activity.findViewById<TextView>(R.id.txt_empty_ins).visibility = View.GONE
                activity.findViewById<ChipGroup>(R.id.chipsPrograms1).visibility = View.VISIBLE
            }
            // Dismissed only after the form has been rebuilt from mylist.
            dialog.dismiss()
        }
        dialog.show()
    }
}

/*
 * Opens the interest dialog and fills its chip group from the activity's mylist, one removable
 * chip per entry, or shows the empty-state text when the list has none. Adding goes through
 * AddInterestButtonListener and removal through InterestChipRemoveListener. The btn_add_child
 * button goes through InterestDoneListener, which copies mylist onto the activity screen and
 * dismisses the dialog. All of them edit the shared mylist, so the screen's chips match it only
 * after Done rebuilds them.
 */
package com.calvalio.momsphere

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class AddInterestClickListener(val activity: SubmitDetailsActivity) : View.OnClickListener {


    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val dialogLayout = inflater.inflate(R.layout.add_interest_dialog, null)
        builder.setView(dialogLayout)
        val alertDialog = builder.create()
        // These views are found in the inflated dialogLayout, not in the activity, because they
        // belong to the dialog.
        val edtInterest = dialogLayout.findViewById<EditText>(R.id.edt_interest)
        val btnAdd = dialogLayout.findViewById<Button>(R.id.btn_add)
        val btnAddChild = dialogLayout.findViewById<Button>(R.id.btn_add_child)
        val chipsPrograms = dialogLayout.findViewById<ChipGroup>(R.id.chipsPrograms)
        val txtEmptyInsDia = dialogLayout.findViewById<TextView>(R.id.txt_empty_ins_dia)
        val txt5 = dialogLayout.findViewById<TextView>(R.id.txt_5)

        // mylist prints as "[]" only when it holds no entries.
        if (activity.mylist.toString() == "[]") {
            txtEmptyInsDia.visibility = View.VISIBLE
            chipsPrograms.visibility = View.GONE
        } else {
            txtEmptyInsDia.visibility = View.GONE
            chipsPrograms.visibility = View.VISIBLE
            // Each opening inflates a fresh layout, so the chips are rebuilt from mylist every
            // time instead of being carried over.
            for (interest in activity.mylist) {
                val chip = Chip(activity)
                chip.text = interest
                chip.isCloseIconEnabled = true
                chip.setCloseIconSizeResource(R.dimen.activity_horizontal_margin)
                chip.setCloseIconResource(R.drawable.ic_remove_chip)
                chip.setChipBackgroundColorResource(R.color.colorAccent)
                chip.setTextColor(activity.resources.getColor(android.R.color.white))
                chip.setCloseIconTintResource(android.R.color.white)
                chipsPrograms.addView(chip)
                chip.setOnCloseIconClickListener(InterestChipRemoveListener(this, chip, chipsPrograms))
            }
        }

        btnAdd.setOnClickListener(AddInterestButtonListener(this, edtInterest, chipsPrograms, txtEmptyInsDia, txt5))

        btnAddChild.setOnClickListener(InterestDoneListener(this, alertDialog))
        alertDialog.show()
    }
}

/** The empty-interests prompt opens the same dialog. */
typealias EmptyInsClickListener = AddInterestClickListener

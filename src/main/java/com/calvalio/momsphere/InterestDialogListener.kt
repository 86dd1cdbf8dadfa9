package com.calvalio.momsphere

import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Builds one removable chip per stored interest. The form's own fields (username, about me, birthday,
 * photo) are left as the user has edited them.
 */
class InterestDialogListener(val activity: EditProfileActivity, val chipsPrograms: ChipGroup, val txt_empty_ins_dia: TextView):ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        activity.findViewById<TextView>(R.id.txt_name).setText(dataSnapshot.child("name").getValue(String::class.java))
        activity.findViewById<AutoCompleteTextView>(R.id.edt_livesin).setText(dataSnapshot.child("lives_in").getValue(String::class.java))
        // The string "[]" means no interests were saved, so the chip building is skipped.
        // A record without the field is taken the same way.
        if (!((dataSnapshot.child("interests").getValue(String::class.java) ?: "[]") == "[]")) {
            // mylist is cleared before refilling so that a repeated snapshot does not append
            // duplicate entries.
            activity.mylist.clear()
            val value = dataSnapshot.child("interests").getValue(String::class.java)
            // Stored as a list string like "[a, b, c]"
            val rawInterests = value!!.replace("[", "").replace("]", "").split(",")
            val mapInterests = rawInterests.map {it.trim()

            }
            for (item in mapInterests) {
                activity.mylist.add(item)
                val chip = Chip(activity)
                chip.text = item
                chip.isCloseIconEnabled = true
                chip.setCloseIconSizeResource(R.dimen.activity_horizontal_margin)
                chip.setCloseIconResource(R.drawable.ic_remove_chip)
                chip.setChipBackgroundColorResource(R.color.colorAccent)
                chip.setTextColor(activity.resources.getColor(android.R.color.white))
                chip.setCloseIconTintResource(android.R.color.white)
                chip.chipCornerRadius = 10f
                chipsPrograms.addView(chip)
                // Closing a chip removes both its text from mylist and the chip view.
                chip.setOnCloseIconClickListener(SavedChipCloseListener(chip, this))
            }
        }
        // This relies on mylist rendering as "[]" when it is empty. The empty-state text and the
        // chip group are shown in turn.
        if (activity.mylist.toString() == "[]") {
            txt_empty_ins_dia.visibility = View.VISIBLE
            chipsPrograms.visibility = View.GONE
        } else {
            txt_empty_ins_dia.visibility = View.GONE
            chipsPrograms.visibility = View.VISIBLE
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        Log.e("Error", "Failed to read user", databaseError.toException())
    }
}

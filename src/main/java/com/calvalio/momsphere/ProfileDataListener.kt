/*
 * Copies one user's stored profile into the edit-profile form when a snapshot arrives. Text fields
 * come straight from string children. lives_in and profile_pic are also kept on the activity, with
 * an empty string when missing. Interests are stored as one list-shaped string, parsed into the
 * activity's mylist and shown as closable chips whose close handler gets this listener. A failed
 * read is only logged.
 */
package com.calvalio.momsphere

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Listener that fills the edit-profile form from one user's snapshot. The screen reads it once, so
 * later changes to that node (a child added on the screen) leave the user's edits in place.
 */
class ProfileDataListener(val activity: EditProfileActivity, private val autocompleteFragment: AutocompleteSupportFragment) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {

        activity.findViewById<TextView>(R.id.txt_name).text = dataSnapshot.child("name").getValue(String::class.java)

        activity.findViewById<TextInputEditText>(R.id.edt_user_name).setText(dataSnapshot.child("username").getValue(String::class.java))
        activity.findViewById<TextView>(R.id.edt_about_txt).text = dataSnapshot.child("about_me").getValue(String::class.java)
        // The autocomplete field gets the raw value, which may be null, while the activity's copy
        // falls back to an empty string.
        autocompleteFragment.setText(dataSnapshot.child("lives_in").getValue(String::class.java))
        activity.lives_in_str = dataSnapshot.child("lives_in").getValue(String::class.java) ?: ""
        // A missing birthday puts the literal text DD/MM/YYYY into the field.
        activity.findViewById<TextInputEditText>(R.id.edt_date).setText(dataSnapshot.child("birthday").getValue(String::class.java) ?: "DD/MM/YYYY")


        activity.profile_pic = dataSnapshot.child("profile_pic").getValue(String::class.java) ?: ""

        if (dataSnapshot.child("profile_pic").getValue(String::class.java) != null) {

            // Only a non-empty URL is loaded; an empty string leaves the profile image as it was.
            if (dataSnapshot.child("profile_pic").getValue(String::class.java).toString().isNotEmpty()) {

                Picasso.get().load(activity.profile_pic).resize(142, 142).placeholder(R.drawable.avatar).into(activity.findViewById<CircleImageView>(R.id.profile_image))

            }
        }

        if (dataSnapshot.child("interests").getValue(String::class.java) != null) {

            // When the value is "[]", mylist is neither cleared nor refilled, so whatever it
            // already holds decides the empty-state check below.
            if (dataSnapshot.child("interests").getValue(String::class.java) != "[]") {

                activity.mylist.clear()

                val data = dataSnapshot.child("interests").getValue(String::class.java)
                // The string has the shape of a list's toString. For example, "[Yoga, Baking]"
                // loses its brackets to become "Yoga, Baking", and the split with trim then gives
                // Yoga and Baking. Brackets inside an item are stripped too.
                val correctData = data!!.replace("[", "").replace("]", "")

                val storedInterests = correctData.split(",").map(String::trim)

                for (interests in storedInterests) {


                    // Each item gets its own chip, so duplicate items make duplicate chips, and
                    // chips already in the group are not removed first.
                    activity.mylist.add(interests)

                    val chip = Chip(activity)

                    chip.text = interests
                    chip.isCloseIconEnabled = true
                    chip.setCloseIconSizeResource(R.dimen.activity_horizontal_margin)
                    chip.setCloseIconResource(R.drawable.ic_remove_chip)
                    chip.setChipBackgroundColorResource(R.color.colorAccent)
                    chip.setTextColor(activity.resources.getColor(android.R.color.white))
                    chip.setCloseIconTintResource(android.R.color.white)
                    chip.chipCornerRadius = 10f

                    activity.findViewById<ChipGroup>(R.id.chipsPrograms1).addView(chip)


                    chip.setOnCloseIconClickListener(ChipCloseListener(chip, this))

                }
            }


            // Checks mylist through its toString, so "[]" here means the list is empty, and the
            // empty-state text then replaces the chip group.
            if (activity.mylist.toString() == "[]") {
                activity.findViewById<TextView>(R.id.txt_empty_ins).visibility = View.VISIBLE
                activity.findViewById<ChipGroup>(R.id.chipsPrograms1).visibility = View.GONE

            } else {
                activity.findViewById<TextView>(R.id.txt_empty_ins).visibility = View.GONE
                activity.findViewById<ChipGroup>(R.id.chipsPrograms1).visibility = View.VISIBLE
            }
        }

        // A missing show_bday gives null, whose string is "null" rather than "0", so the box ends
        // up checked; only a stored 0 unchecks it.
        if (dataSnapshot.child("show_bday").getValue(Long::class.java).toString() == "0") {

            activity.findViewById<CheckBox>(R.id.checkbox).isChecked = false

        } else {
            activity.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        }

    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

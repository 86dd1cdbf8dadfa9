/*
 * Removes a chip built from stored interests by InterestDialogListener, taking its text out of
 * activity.mylist and the view out of the group.
 */
package com.calvalio.momsphere

import android.view.View

import com.google.android.material.chip.Chip

class SavedChipCloseListener(private val chip: Chip,private val listener: InterestDialogListener): View.OnClickListener{
    override fun onClick(v: View) {
        // Only the first entry equal to the chip's text is removed, so a duplicate interest leaves
        // its other copy.
        listener.activity.mylist.remove(chip.text.toString())
        listener.chipsPrograms.removeView(chip)
    }
}

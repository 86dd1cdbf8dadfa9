/*
 * Removes a chip created by InterestAddButtonListener, taking its text out of activity.mylist and
 * the view out of the group.
 */
package com.calvalio.momsphere

import android.view.View

import com.google.android.material.chip.Chip

class NewChipCloseListener(private val listener: InterestAddButtonListener,private val chip: Chip): View.OnClickListener{
    override fun onClick(v: View) {
        // Only the first entry equal to the chip's text is removed, so a duplicate interest leaves
        // its other copy.
        listener.activity.mylist.remove(chip.text.toString())
        listener.chipsPrograms.removeView(chip)
    }
}

/*
 * Does what ChipCloseListener does, but reaches the activity through an
 * InterestDialogDoneListener. It drops the chip's text from mylist and removes the chip from
 * chipsPrograms1.
 */
package com.calvalio.momsphere

import android.view.View

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

internal class InterestChipCloseListener(private val listener: InterestDialogDoneListener, private val chip: Chip): View.OnClickListener{
    override fun onClick(v: View?) {
        listener.activity.mylist.remove(chip.text.toString())
        listener.activity.findViewById<ChipGroup>(R.id.chipsPrograms1).removeView(chip)
    }
}

/*
 * Drops the chip's text from the activity's mylist and the chip from the given group, as
 * InterestChipRemoveListener does.
 */
package com.calvalio.momsphere

import android.view.View
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

class ProgramChipRemoveListener(private val outer: AddInterestClickListener, private val chip: Chip, private val chipsPrograms: ChipGroup) : View.OnClickListener {

    override fun onClick(v: View?) {
        outer.activity.mylist.remove(chip.text.toString())
        chipsPrograms.removeView(chip)
    }
}

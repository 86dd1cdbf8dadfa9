/*
 * Removes a clicked chip's text from the activity's mylist and removes the chip from the
 * chipsPrograms1 group, keeping the two in step.
 */
package com.calvalio.momsphere

import android.view.View
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

// Removes the chip and its interest from the list when clicked
class ChipCloseListener(private val chip: Chip,private val activity: EditProfileActivity) : View.OnClickListener {
    /**
     * Lets a ProfileDataListener supply the activity.
     */
    constructor(chip: Chip, listener: ProfileDataListener) : this(chip, listener.activity)

    override fun onClick(v: View) {
        activity.mylist.remove(chip.text.toString())
        val chipGroup = activity.findViewById<ChipGroup>(R.id.chipsPrograms1)
        chipGroup.removeView(chip)
    }
}

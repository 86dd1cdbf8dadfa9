package com.calvalio.momsphere

import android.app.Activity
import android.app.DatePickerDialog
import android.graphics.Color
import android.view.View
import java.util.Calendar

/**
 * Opens a date picker starting at the activity's cal. The chosen date goes to dateSetListener.
 */
internal class DatePickerClickListener private constructor(private val activity: Activity, private val cal: Calendar,
                                                           private val dateSetListener: DatePickerDialog.OnDateSetListener) : View.OnClickListener {
    /** The add-child dialog of the edit-profile screen. */
    constructor(parent: AddChildClickListener, dateSetListener: ChildDateSetListener) : this(parent.activity, parent.activity.cal, dateSetListener)
    /** The add-child dialog of the first-time profile form. */
    constructor(listener: ChildFormClickListener, dateSetListener: DatePickerDialog.OnDateSetListener) : this(listener.activity, listener.activity.cal, dateSetListener)

    override fun onClick(v: View) {
        // Opens on the date held in activity.cal, so a second open starts at the last picked date.
        DatePickerDialog(activity, dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH))
            .also { it.show() }.apply {
                // Blocks future birthdates. The buttons are styled after show() because they do
                // not exist before it.
                datePicker.maxDate = System.currentTimeMillis()
                getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
                getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
            }
    }

}

internal typealias DateFieldClickListener = DatePickerClickListener

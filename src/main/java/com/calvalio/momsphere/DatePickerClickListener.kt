package com.calvalio.momsphere

import android.app.DatePickerDialog
import android.graphics.Color
import android.view.View
import java.util.Calendar

internal class DatePickerClickListener(private val parent: AddChildClickListener, private val dateSetListener: ChildDateSetListener) : View.OnClickListener {

    override fun onClick(v: View) {
        // Opens on the date held in activity.cal, so a second open starts at the last picked date.
        DatePickerDialog(parent.activity, dateSetListener, parent.activity.cal.get(Calendar.YEAR), parent.activity.cal.get(Calendar.MONTH),
            parent.activity.cal.get(Calendar.DAY_OF_MONTH))
            .also { it.show() }.apply {
                // Blocks future birthdates. The buttons are styled after show() because they do
                // not exist before it.
                datePicker.maxDate = System.currentTimeMillis()
                getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
                getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
            }
    }

}

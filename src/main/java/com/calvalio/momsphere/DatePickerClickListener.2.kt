package com.calvalio.momsphere

import android.app.DatePickerDialog
import android.graphics.Color
import android.view.View
import java.util.Calendar

/**
 * Opens a date picker starting at the activity's cal. The chosen date goes to dateSetListener1.
 */
class DatePickerClickListener(private val listener: ChildFormClickListener, private val dateSetListener1: DateSetListener) :
    View.OnClickListener {

    override fun onClick(view: View) {
        val datePickerDialog = DatePickerDialog(
            listener.activity, dateSetListener1,
            // Set date as Current
            listener.activity.cal.get(Calendar.YEAR),
            listener.activity.cal.get(Calendar.MONTH),
            listener.activity.cal.get(Calendar.DAY_OF_MONTH)
        )
        // getButton returns null until the dialog is shown, so show() must come before the button
        // colours are set.
        datePickerDialog.show()
        val datePicker = datePickerDialog.datePicker

        // Disallow picking a future date
        datePicker.maxDate = System.currentTimeMillis()
        datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
            .setTextColor(Color.BLACK)
        datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE)
            .setTextColor(Color.BLACK)
    }

}

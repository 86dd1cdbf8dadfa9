/*
 * Receives the date picked for a child, stores it in the activity's cal and writes it into the
 * birth date field as dd/MM/yyyy.
 */
package com.calvalio.momsphere

import android.app.DatePickerDialog
import android.widget.DatePicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class ChildDateSetListener(private val parent: AddChildClickListener) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        parent.activity.cal.set(Calendar.YEAR, year)
        // monthOfYear is zero-based, like Calendar.MONTH, so it is set unchanged.
        parent.activity.cal.set(Calendar.MONTH, monthOfYear)
        parent.activity.cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        val myFormat = "dd/MM/yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        parent.activity.edt_date_child.setText(sdf.format(parent.activity.cal.time))

    }

}

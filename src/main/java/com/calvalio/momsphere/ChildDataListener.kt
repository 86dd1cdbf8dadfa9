package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import com.calvalio.momsphere.EditProfileActivity.ChildListAdaptor
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Fills one child row from its database snapshot: avatar, name, and an age label ending in "Boy"
 * or "Girl".
 */
internal class ChildDataListener(
    private val adaptor: ChildListAdaptor,
    private val customViewHolder: ChildListAdaptor.CustomViewHolder,
) :
    ValueEventListener {
    override fun onDataChange(dataSnapshott: DataSnapshot) {
        // Only the exact strings "Male" and "Female" change the avatar and gen_str; any other
        // value leaves both as they were.
        if (dataSnapshott.child("gender")
                .getValue(String::class.java) == "Male"
        ) {
            customViewHolder.img_child.setImageDrawable(
                adaptor.view!!.context.resources.getDrawable(
                    R.drawable.ic_baby_boy
                )
            )
            // gen_str is read again when the age label is built below, so this gender step must
            // run before the age step.
            adaptor.gen_str = "Boy"
        } else if (dataSnapshott.child("gender")
                .getValue(String::class.java) == "Female"
        ) {
            customViewHolder.img_child.setImageDrawable(
                adaptor.view!!.context.resources.getDrawable(
                    R.drawable.ic_baby_girl
                )
            )
            adaptor.gen_str = "Girl"
        }
        // The name is read only inside this block, so a snapshot with no photo field leaves
        // txt_name unchanged.
        if (dataSnapshott.child("photo")
                .getValue(String::class.java) != null
        ) {
            // An empty photo string skips loading and keeps the current avatar; otherwise the
            // image is resized to 142x142 and ic_baby_boy shows while it loads.
            if (dataSnapshott.child("photo")
                    .getValue(String::class.java)!!.length != 0
            ) {
                Picasso.get().load(
                    dataSnapshott.child("photo")
                        .getValue(String::class.java).toString()
                ).resize(142, 142)
                    .placeholder(R.drawable.ic_baby_boy)
                    .into(customViewHolder.img_child)
            }
            if (dataSnapshott.child("name")
                    .getValue(String::class.java) != null
            ) {
                customViewHolder.txt_name.text = dataSnapshott.child("name")
                    .getValue(String::class.java)
            }
        }
        //calculate the age from the date of birth
        if (dataSnapshott.child("bday")
                .getValue(String::class.java) != null
        ) {
            if (dataSnapshott.child("bday").getValue(
                    String::class.java
                ).toString().length != 0
            ) {
                // "DD/MM/YYYY" is the unfilled date text, treated the same as no date;
                // SaveChildClickListener also rejects it.
                if (dataSnapshott.child("bday").getValue(
                        String::class.java
                    ).toString() != "DD/MM/YYYY"
                ) {
                    var date: Date? = null
                    val dateFormat = SimpleDateFormat("dd/MM/yyyy")
                    try {
                        date = dateFormat.parse(
                            dataSnapshott.child("bday")
                                .getValue(String::class.java)
                        )
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    val selectedCal = Calendar.getInstance()
                    val curentCal = Calendar.getInstance()
                    selectedCal.time = date
                    val selectedDayOfMonth = selectedCal[Calendar.DAY_OF_MONTH]
                    val selectedMonth = selectedCal[Calendar.MONTH]
                    val selectedYear = selectedCal[Calendar.YEAR]
                    val curentDayOfMonth = curentCal[Calendar.DAY_OF_MONTH]
                    val curentMonth = curentCal[Calendar.MONTH]
                    val curentYear = curentCal[Calendar.YEAR]
                    // Example: born 20/05/2020, today 10/03/2024. Years give 4; month 2 < 4, so
                    // month = 2-4+12 = 10 and age = 3; day 10 < 20, so days = 10-20+31 = 21 and
                    // month = 9. The label is "3y Boy".
                    var age = curentYear - selectedYear
                    var month: Int
                    if (curentMonth >= selectedMonth) {
                        month = curentMonth - selectedMonth
                    } else {
                        month = curentMonth - selectedMonth + 12
                        age = age - 1
                    }
                    val days: Int
                    if (curentDayOfMonth >= selectedDayOfMonth) {
                        days = curentDayOfMonth - selectedDayOfMonth
                    } else {
                        days = curentDayOfMonth - selectedDayOfMonth + 31
                        if (month == 0) {
                            month = 11
                            age = age - 1
                        } else {
                            month = month - 1
                        }
                    }
                    // A negative part means a birth date after today, shown as "-".
                    if (days < 0 || month < 0 || age < 0) {
                        customViewHolder.txt_age.text = "-"
                    } else if (age == 0 && month == 0) {
                        customViewHolder.txt_age.text = days.toString() + "d " + adaptor.gen_str
                    } else if (age == 0 && month > 0) {
                        customViewHolder.txt_age.text = month.toString() + "m " + adaptor.gen_str
                    } else if (age > 0) {
                        customViewHolder.txt_age.text = age.toString() + "y " + adaptor.gen_str
                    }
                }
            }
        }
    }

    /**
     * Read failures are only logged, and the row keeps what it already showed.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

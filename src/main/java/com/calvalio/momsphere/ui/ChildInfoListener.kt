/*
 * Fills one row of a child list from a database read of a child record. It picks a boy or girl
 * icon from "gender" and shows an age label worked out from "bday", stored as dd/MM/yyyy text. The
 * age comes out as a single unit: days under one month, months under one year, and years after
 * that. Read errors are only logged.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The adapter is used only to reach its view's context for drawables, so that view must be
 * non-null when data arrives or the !! throws.
 */
class ChildInfoListener(
    private val adaptor: SuggestionsFragment.FriendsListAdaptor.ChildListAdaptor,
    private val customViewHolder: SuggestionsFragment.FriendsListAdaptor.ChildListAdaptor.CustomViewHolder
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            // Only the exact strings "Male" and "Female" change the icon; any other value or a
            // missing gender leaves whatever image the holder already shows.
            if (dataSnapshot.child("gender").getValue(String::class.java) == "Male") {
                customViewHolder.img_child.setImageDrawable(adaptor.view!!.context.resources.getDrawable(R.drawable.ic_baby_boy))
            } else if (dataSnapshot.child("gender").getValue(String::class.java) == "Female") {
                customViewHolder.img_child.setImageDrawable(adaptor.view!!.context.resources.getDrawable(R.drawable.ic_baby_girl))
            }
            // A missing or empty bday, or the "DD/MM/YYYY" placeholder text, skips the age step
            // and leaves txt_age as it was.
            if (dataSnapshot.child("bday").getValue(String::class.java) != null) {
                if (dataSnapshot.child("bday").getValue(String::class.java).toString().length != 0) {
                    if (dataSnapshot.child("bday").getValue(String::class.java)
                            .toString() != "DD/MM/YYYY"
                    ) {
                        var date: Date? = null
                        // SimpleDateFormat is lenient by default, so an out-of-range date such as
                        // "31/02/2020" rolls over to 2 March instead of failing.
                        val df = SimpleDateFormat("dd/MM/yyyy")
                        try {
                            date =
                                df.parse(dataSnapshot.child("bday").getValue(String::class.java))
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                        // A birthday that does not parse shows no age, as when none is stored.
                        if (date == null) return
                        val birthDate =
                            Calendar.getInstance()
                        val currentDate =
                            Calendar.getInstance()
                        birthDate.time = date
                        val BirthDayOfMonth =
                            birthDate[Calendar.DAY_OF_MONTH]
                        val BirthMonth = birthDate[Calendar.MONTH]
                        val BirthYear = birthDate[Calendar.YEAR]
                        val mCurrentDayOfMonth =
                            currentDate[Calendar.DAY_OF_MONTH]
                        val mCurrentMonth =
                            currentDate[Calendar.MONTH]
                        val mCurrentYear =
                            currentDate[Calendar.YEAR]
                        // Age split into years, months and days, borrowing 12 months or 31 days when needed
                        var ageYear = mCurrentYear - BirthYear
                        var ageMonth: Int
                        val ageDay: Int
                        // Calendar months are zero-based, but only their difference is used.
                        // Example: born 20/11/2020, today 5/3/2024 gives ageYear 4, then month 2 <
                        // 10 so ageMonth 4 and ageYear 3.
                        if (mCurrentMonth >= BirthMonth) {
                            ageMonth = mCurrentMonth - BirthMonth
                        } else {
                            ageMonth = mCurrentMonth - BirthMonth + 12
                            ageYear--
                        }
                        if (mCurrentDayOfMonth >= BirthDayOfMonth) {
                            ageDay = mCurrentDayOfMonth - BirthDayOfMonth
                        } else {
                            // Continuing the example, day 5 < 20 gives ageDay 16 and ageMonth 3,
                            // so the label reads "3y".
                            ageDay = mCurrentDayOfMonth - BirthDayOfMonth + 31
                            // If no month is left to borrow from, the months wrap to 11 and a year
                            // is taken instead.
                            if (ageMonth == 0) {
                                ageMonth = 11
                                ageYear--
                            } else {
                                ageMonth--
                            }
                        }
                        // A negative part only appears for a birth date after today. For example,
                        // today 5/3/2024 and born 10/6/2024 give ageYear -1, which shows "-".
                        if (ageDay < 0 || ageMonth < 0 || ageYear < 0) {
                            customViewHolder.txt_age.text = "-"
                        } else if (ageYear == 0 && ageMonth == 0) {
                            customViewHolder.txt_age.text = ageDay.toString() + "d"
                        } else if (ageYear == 0 && ageMonth > 0) {
                            customViewHolder.txt_age.text = ageMonth.toString() + "m"
                        } else if (ageYear > 0) {
                            customViewHolder.txt_age.text = ageYear.toString() + "y"
                        }
                    }
                }
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

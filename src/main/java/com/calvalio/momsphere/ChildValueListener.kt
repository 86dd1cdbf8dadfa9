/*
 * Binds one child row of a friend's profile list from that child's database snapshot. The gender
 * picks a boy or girl icon and sets a label in the adaptor's gen_str. A non-empty photo URL
 * replaces the icon through Picasso, and a dd/MM/yyyy birthday becomes a short age text. gen_str
 * sits on the shared adaptor, so the gender step must run before the age step that appends it.
 * Read failures are only logged.
 */
package com.calvalio.momsphere

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ChildValueListener(
    private val adaptor: MyFriendProfileActivity.ChildListAdaptor,
    private val customViewHolder: MyFriendProfileActivity.ChildListAdaptor.CustomViewHolder
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {

        // Only the exact strings Male and Female match; any other or missing gender leaves the
        // image and gen_str as an earlier bind left them.
        if (dataSnapshot.child("gender").getValue(String::class.java) == "Male") {
            customViewHolder.img_child.setImageDrawable(adaptor.activity.resources.getDrawable(R.drawable.ic_baby_boy))

            adaptor.gen_str = "Boy"
        } else if (dataSnapshot.child("gender").getValue(String::class.java) == "Female") {
            customViewHolder.img_child.setImageDrawable(adaptor.activity.resources.getDrawable(R.drawable.ic_baby_girl))

            adaptor.gen_str = "Girl"
        }

        if (dataSnapshot.child("photo").getValue(String::class.java) != null) {
            if (dataSnapshot.child("photo").getValue(String::class.java)!!.isNotEmpty()) {
                // Loads the photo at 142 by 142 pixels into the same view, replacing the gender
                // icon; the boy icon is the placeholder for either gender.
                Picasso.get().load(
                    dataSnapshot.child("photo").getValue(String::class.java).toString()
                ).resize(142, 142).placeholder(R.drawable.ic_baby_boy)
                    .into(customViewHolder.img_child)
            }
        }

        if (dataSnapshot.child("name").getValue(String::class.java) != null) {
            customViewHolder.txt_name.text =
                dataSnapshot.child("name").getValue(String::class.java)!!
        }

        // Null, empty and the literal placeholder DD/MM/YYYY skip the age step and leave txt_age
        // unchanged.
        if (dataSnapshot.child("bday").getValue(String::class.java) != null
            && dataSnapshot.child("bday").getValue(String::class.java).toString()
                .isNotEmpty() && dataSnapshot.child("bday").getValue(String::class.java)
                .toString() != "DD/MM/YYYY"
        ) {
            var date: Date? =
                null
            val formatter =
                SimpleDateFormat("dd/MM/yyyy")
            try {
                date =
                    formatter?.parse(dataSnapshot.child("bday").getValue(String::class.java))
            } catch (e: ParseException) {
                e.printStackTrace()
                // A birthday in another form shows no age, as for a child without one.
                return
            }


            val dob_year: Int
            val dob_month: Int
            val dob_day: Int
            val age: Int
            val todaycalendar: Calendar

            todaycalendar = Calendar.getInstance()
            val today_date = todaycalendar.get(Calendar.DATE)
            val today_month = todaycalendar.get(Calendar.MONTH)
            val today_year = todaycalendar.get(Calendar.YEAR)


            val dateofbirth = Calendar.getInstance()
            dateofbirth.time = date
            dob_year = dateofbirth.get(Calendar.YEAR)
            dob_month = dateofbirth.get(Calendar.MONTH)
            dob_day = dateofbirth.get(Calendar.DATE)
            age = today_year - dob_year

            var final_y: Int
            var final_mm: Int
            val final_dd: Int

            // This is a borrowing subtraction: if the birth month is not yet reached this year,
            // one year is borrowed as 12 months. Calendar months are zero-based on both sides, so
            // the offset cancels out.
            if (today_month >= dob_month) {
                final_y = age
                final_mm = today_month - dob_month
            } else {
                final_y = age - 1
                final_mm = 12 + today_month - dob_month
            }

            if (today_date >= dob_day) {
                final_dd = today_date - dob_day
            } else {
                // Days borrow a fixed 31 whatever the month's length, taking one month, or a year
                // when months are zero. Example: today is the 5th of month index 2, and the child
                // was born on the 20th of month index 0 a year earlier. That gives 1 year 2
                // months, then 5 - 20 + 31 = 16 days and 1 month, shown as 1 y followed by
                // gen_str.
                final_dd = today_date - dob_day + 31
                if (final_mm == 0) {
                    final_mm = 11
                    final_y--
                } else {
                    final_mm--
                }
            }


            // Any negative part, as from a birth date after today, shows a dash.
            if (final_dd < 0 || final_mm < 0 || final_y < 0) {
                customViewHolder.txt_age.text = "-"
            } else {

                //To show only day month year

                if (final_y == 0 && final_mm == 0) {
                    // Only the largest nonzero unit is shown, with gen_str appended right after
                    // the unit letter, e.g. 16 dBoy.
                    customViewHolder.txt_age.text =
                        final_dd.toString() + " d" + adaptor.gen_str
                } else if (final_y == 0 && final_mm > 0) {
                    customViewHolder.txt_age.text =
                        final_mm.toString() + " m" + adaptor.gen_str
                } else if (final_y > 0) {
                    customViewHolder.txt_age.text =
                        final_y.toString() + " y" + adaptor.gen_str
                }

            }
        }
    }

    /**
     * A cancelled read only logs; the row keeps its earlier values.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

/** Rows of the first-time profile form are bound by ChildDataListener's form for that screen. */
internal fun ChildValueListener(adaptor: SubmitDetailsActivity.ChildListAdaptor, customViewHolder: SubmitDetailsActivity.ChildListAdaptor.CustomViewHolder): ValueEventListener =
    ChildDataListener(adaptor, customViewHolder)

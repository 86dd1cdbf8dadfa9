/*
 * Fills one child row of the profile list from a database snapshot of that child. Gender picks a
 * boy or girl icon and label, a non-empty photo URL replaces the icon through Picasso, and a
 * dd/MM/yyyy birthday becomes a short age tag. The gender label is stored on the adaptor and read
 * back when the age text is built, so the gender step must come first.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import com.calvalio.momsphere.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ChildValueListener(private val outer: ProfileFragment.ChildListAdaptor,private val holder: ProfileFragment.ChildListAdaptor.CustomViewHolder) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // A gender other than exactly Male or Female, or none at all, leaves the icon and gen_str
        // unchanged.
        if (dataSnapshot.child("gender").getValue(String::class.java).equals("Male")) {
            holder.img_child.setImageDrawable(outer.view!!.context.resources.getDrawable(R.drawable.ic_baby_boy))
            outer.gen_str = "Boy"
        } else if (dataSnapshot.child("gender").getValue(String::class.java).equals("Female")) {
            holder.img_child.setImageDrawable(outer.view!!.context.resources.getDrawable(R.drawable.ic_baby_girl))
            outer.gen_str = "Girl"
        }

        if (dataSnapshot.child("photo").getValue(String::class.java) != null) {
            if (!dataSnapshot.child("photo").getValue(String::class.java)!!.isEmpty()) {
                // Picasso loads asynchronously at 142x142 and shows the boy icon as placeholder
                // whatever the gender.
                Picasso.get().load(dataSnapshot.child("photo").getValue(String::class.java).toString()).resize(142, 142)
                    .placeholder(R.drawable.ic_baby_boy)
                    .into(holder.img_child)
            }

            if (dataSnapshot.child("name").getValue(String::class.java) != null) {
                holder.txt_name.text = dataSnapshot.child("name").getValue(String::class.java)!!
            }
        }

        if (dataSnapshot.child("bday").getValue(String::class.java) != null) {
            if (dataSnapshot.child("bday").getValue(String::class.java).toString().isEmpty() == false) {
                // The literal DD/MM/YYYY counts as an unset birthday, so no age is written.
                if (!dataSnapshot.child("bday").getValue(String::class.java).toString().equals("DD/MM/YYYY")) {
                    // SimpleDateFormat is lenient by default, so a day of 32 rolls over into the
                    // next month rather than throwing.
                    val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
                    var date: Date? = null
                    try {
                        date = simpleDateFormat.parse(dataSnapshot.child("bday").getValue(String::class.java))
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    // A birthday that does not parse shows no age, as when none is stored.
                    if (date == null) return

                    val dob = Calendar.getInstance()
                    val today = Calendar.getInstance()
                    dob.time = date

                    val year = dob.get(Calendar.YEAR)
                    val month = dob.get(Calendar.MONTH)
                    val day = dob.get(Calendar.DAY_OF_MONTH)

                    val toyear = today.get(Calendar.YEAR)
                    val tomonth = today.get(Calendar.MONTH)
                    val today_day = today.get(Calendar.DAY_OF_MONTH)
                    // Age in years, months and days, borrowing 12 months per year and 31 days per month
                    var age = toyear - year
                    var month_new: Int
                    var days_new: Int
                    // Example: birth month 4, day 20, and today month 2, day 10, four calendar
                    // years later. Age starts at 4. Since 2 < 4, months are 2-4+12=10 and age
                    // drops to 3. Since 10 < 20, days are 10-20+31=21 and months drop to 9, so 3y
                    // is shown.
                    if (tomonth >= month) {
                        month_new = tomonth - month
                    } else {
                        month_new = tomonth - month + 12
                        age--
                    }
                    if (today_day >= day) {
                        days_new = today_day - day
                    } else {
                        days_new = today_day - day + 31
                        // With no month left to borrow from, a year is borrowed instead, leaving
                        // 11 months.
                        if (month_new == 0) {
                            month_new = 12 - 1
                            age--
                        } else {
                            month_new--
                        }
                    }
                    // Months and days cannot end negative after the borrowing, so only a birthday
                    // after today, which gives a negative age, shows a dash.
                    if (days_new >= 0 && month_new >= 0 && age >= 0) {
                        // Only the largest nonzero unit is shown, followed by gen_str, such as
                        // 21d, 9m or 3y; on the birth date itself this gives 0d.
                        if (age == 0 && month_new == 0) {
                            holder.txt_age.text = days_new.toString() + "d" + " " + outer.gen_str
                        } else if (age == 0 && month_new > 0) {
                            holder.txt_age.text = month_new.toString() + "m" + " " + outer.gen_str
                        } else if (age > 0) {
                            holder.txt_age.text = age.toString() + "y" + " " + outer.gen_str
                        }
                    } else {
                        holder.txt_age.text = "-"
                    }
                }
            }
        }
    }

    /**
     * A failed or cancelled read is only logged; the row keeps what it already shows.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }

}

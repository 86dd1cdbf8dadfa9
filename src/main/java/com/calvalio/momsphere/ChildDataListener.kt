/*
 * Fills one child row of a list from a child record snapshot. Gender picks the icon and the word
 * Boy or Girl, a non-empty photo URL is loaded over the icon, and the birthday becomes an age
 * label. The private constructor holds one pair of slots per screen, and each public constructor
 * fills exactly one pair; onDataChange checks which pair is set and either runs the edit flow
 * inline or hands off to onSubmitDataChange. The gender word is stored on the adaptor before the
 * age is built, because the age label ends with it.
 */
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

internal class ChildDataListener private constructor(
    private val editAdaptor: ChildListAdaptor?,
    private val editHolder: ChildListAdaptor.CustomViewHolder?,
    private val submitAdaptor: SubmitDetailsActivity.ChildListAdaptor?,
    private val submitHolder: SubmitDetailsActivity.ChildListAdaptor.CustomViewHolder?,
) :
    ValueEventListener {
    /** A row of the edit-profile screen: ages under a month show in days. */
    constructor(adaptor: ChildListAdaptor, customViewHolder: ChildListAdaptor.CustomViewHolder) : this(adaptor, customViewHolder, null, null)
    /** A row of the first-time profile form: ages under a year show in months. */
    constructor(adaptor: SubmitDetailsActivity.ChildListAdaptor, customViewHolder: SubmitDetailsActivity.ChildListAdaptor.CustomViewHolder) :
        this(null, null, adaptor, customViewHolder)

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // Only the submit constructor sets submitAdaptor, so a non-null value here means a
        // first-time-form row; the edit slots are then null and must not be touched.
        if (submitAdaptor != null) return onSubmitDataChange(submitAdaptor, submitHolder!!, dataSnapshot)
        val adaptor = editAdaptor!!
        val customViewHolder = editHolder!!
        // Gender must match exactly, case included; any other value or a missing field changes
        // neither the icon nor gen_str, so gen_str keeps whatever an earlier call on this adaptor
        // set.
        if (dataSnapshot.child("gender")
                .getValue(String::class.java) == "Male"
        ) {
            customViewHolder.img_child.setImageDrawable(
                adaptor.view!!.context.resources.getDrawable(
                    R.drawable.ic_baby_boy
                )
            )
            adaptor.gen_str = "Boy"
        } else if (dataSnapshot.child("gender")
                .getValue(String::class.java) == "Female"
        ) {
            customViewHolder.img_child.setImageDrawable(
                adaptor.view!!.context.resources.getDrawable(
                    R.drawable.ic_baby_girl
                )
            )
            adaptor.gen_str = "Girl"
        }
        // A null or empty photo leaves the gender icon in place; Picasso loads the URL
        // asynchronously, scales it to 142 by 142 pixels and shows the boy icon until it arrives.
        if (dataSnapshot.child("photo")
                .getValue(String::class.java) != null
        ) {
            if (dataSnapshot.child("photo")
                    .getValue(String::class.java)!!.length != 0
            ) {
                Picasso.get().load(
                    dataSnapshot.child("photo")
                        .getValue(String::class.java).toString()
                ).resize(142, 142)
                    .placeholder(R.drawable.ic_baby_boy)
                    .into(customViewHolder.img_child)
            }
            if (dataSnapshot.child("name")
                    .getValue(String::class.java) != null
            ) {
                customViewHolder.txt_name.text = dataSnapshot.child("name")
                    .getValue(String::class.java)
            }
        }
        //calculate the age from the date of birth
        if (dataSnapshot.child("bday")
                .getValue(String::class.java) != null
        ) {
            if (dataSnapshot.child("bday").getValue(
                    String::class.java
                ).toString().length != 0
            ) {
                // The form's placeholder text counts as no birthday, like null or empty, and
                // leaves the age label unchanged.
                if (dataSnapshot.child("bday").getValue(
                        String::class.java
                    ).toString() != "DD/MM/YYYY"
                ) {
                    var date: Date? = null
                    // The pattern expects day first and a four-digit year, read in the default
                    // time zone; text in another form throws and returns below.
                    val dateFormat = SimpleDateFormat("dd/MM/yyyy")
                    try {
                        date = dateFormat.parse(
                            dataSnapshot.child("bday")
                                .getValue(String::class.java)
                        )
                    } catch (e: ParseException) {
                        e.printStackTrace()
                        // A birthday in another form shows no age, as for a child without one.
                        return
                    }
                    val selectedCal = Calendar.getInstance()
                    // currentCal holds the current moment, so the age is measured against when the
                    // snapshot is handled.
                    val currentCal = Calendar.getInstance()
                    selectedCal.time = date
                    val selectedDayOfMonth = selectedCal[Calendar.DAY_OF_MONTH]
                    val selectedMonth = selectedCal[Calendar.MONTH]
                    val selectedYear = selectedCal[Calendar.YEAR]
                    val currentDayOfMonth = currentCal[Calendar.DAY_OF_MONTH]
                    val currentMonth = currentCal[Calendar.MONTH]
                    val currentYear = currentCal[Calendar.YEAR]
                    // The age is built like subtraction with borrowing: whole years first, with a
                    // year borrowed when this month comes before the birth month.
                    var age = currentYear - selectedYear
                    var month: Int
                    if (currentMonth >= selectedMonth) {
                        month = currentMonth - selectedMonth
                    } else {
                        month = currentMonth - selectedMonth + 12
                        age = age - 1
                    }
                    val days: Int
                    // A day borrow always adds 31, whatever the month's length, and takes one
                    // month, or a whole year when month is already 0. Example: born 20/03/2023 and
                    // seen on 10/01/2024 gives age 1, then month 0-2+12 = 10 with age 0, then days
                    // 10-20+31 = 21 with month 9, so the label reads 9m plus the gender word.
                    if (currentDayOfMonth >= selectedDayOfMonth) {
                        days = currentDayOfMonth - selectedDayOfMonth
                    } else {
                        days = currentDayOfMonth - selectedDayOfMonth + 31
                        if (month == 0) {
                            month = 11
                            age = age - 1
                        } else {
                            month = month - 1
                        }
                    }
                    // A birthday after today makes age negative, and the label is then a dash.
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

    override fun onCancelled(error: DatabaseError) {
        // Read failures are only logged; the row keeps what it already shows.
        Log.e("Error", "Failed to read user", error.toException())
    }

    /**
     * Mirrors the edit flow step by step except for the age label: any age under a year, including
     * under a month, is shown in months, so a newborn reads 0m.
     */
    private fun onSubmitDataChange(adaptor: SubmitDetailsActivity.ChildListAdaptor, customViewHolder: SubmitDetailsActivity.ChildListAdaptor.CustomViewHolder, dataSnapshot: DataSnapshot) {
        // Kotlin's equals on a null String returns false, so a missing gender, like any other
        // value, leaves the icon and gen_str unchanged.
        if (dataSnapshot.child("gender").getValue(String::class.java).equals("Male", ignoreCase = false)) {
            customViewHolder.img_child!!.setImageDrawable(adaptor.view!!.context.resources.getDrawable(R.drawable.ic_baby_boy))
            adaptor!!.gen_str = "Boy"
        }else if (dataSnapshot.child("gender").getValue(String::class.java).equals("Female", ignoreCase = false)) {
            customViewHolder.img_child!!.setImageDrawable(adaptor.view!!.context.resources.getDrawable(R.drawable.ic_baby_girl))
            adaptor!!.gen_str = "Girl"
        }

        if(dataSnapshot.child("photo").getValue(String::class.java) != null) {
            if (dataSnapshot.child("photo").getValue(String::class.java)!!.length != 0) {
                Picasso.get()
                    .load(dataSnapshot.child("photo").getValue(String::class.java).toString())
                    .resize(142, 142)
                    .placeholder(R.drawable.ic_baby_boy)
                    .into(customViewHolder.img_child)
            }

            if(dataSnapshot.child("name").getValue(String::class.java) != null){
                customViewHolder.txt_name.text = dataSnapshot.child("name").getValue(String::class.java)!!
            }
        }
        var date: Date? = null
        if (dataSnapshot.child("bday").getValue(String::class.java) != null){

           if(dataSnapshot.child("bday").getValue(String::class.java).toString().length != 0){
               if(!dataSnapshot.child("bday").getValue(String::class.java).toString().equals("DD/MM/YYYY")) {
                   val sdf = SimpleDateFormat("dd/MM/yyyy")
                   try {
                       date = sdf.parse(dataSnapshot.child("bday").getValue(String::class.java))
                   } catch (e: ParseException) {
                       e.printStackTrace()
                       // A birthday in another form shows no age, as for a child without one.
                       return
                   }

                   val dob: Calendar = Calendar.getInstance()
                   val today: Calendar = Calendar.getInstance()

                   dob.time = date
                   val year = dob.get(Calendar.YEAR)
                   val month = dob.get(Calendar.MONTH)
                   val day = dob.get(Calendar.DAY_OF_MONTH)

                   var todayYear = today.get(Calendar.YEAR)
                   val today_month = today.get(Calendar.MONTH)
                   val today_day = today.get(Calendar.DAY_OF_MONTH)

                   var age_year = todayYear - year

                   var age_month: Int
                   var age_day: Int

                   // Get age
                   if (today_month >= month) {
                       age_month = today_month - month
                   } else {
                       age_year --
                       age_month = 12 + today_month - month
                   }
                   // Uses the same fixed 31-day borrow as the edit flow, so born 20/03/2023 and
                   // seen on 10/01/2024 again gives 9m.
                   if (today_day >= day) {
                       age_day = today_day - day
                   } else {
                       if (age_month == 0) {
                           age_month = 11
                           age_year--
                       } else {
                           age_month--
                       }
                       age_day = 31 + today_day - day
                   }
                   // A future birthday leaves age_year negative and shows a dash; otherwise the
                   // year alone decides between months and years.
                   if (age_day < 0 || age_month < 0 || age_year < 0) {
                       customViewHolder.txt_age.setText("-")
                   }else{
                       if(age_year == 0){
                           customViewHolder.txt_age.setText(age_month.toString()+"m "+adaptor!!.gen_str)
                       }else if(age_year > 0){
                           customViewHolder.txt_age.setText(age_year.toString()+"y "+adaptor!!.gen_str)
                       }
                   }
               }
           }
        }
    }
}

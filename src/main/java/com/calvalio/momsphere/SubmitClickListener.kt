/*
 * Handles the profile-setup form's submit. It first works out the age from the birth date field,
 * because both paths reject users under 18. If a photo was picked, the photo is uploaded first and
 * the upload's success listener saves the profile. Without a photo, the handler itself stores the
 * location through GeoFire, writes the profile under the user's uid, reserves the username,
 * records the login in shared preferences and opens the dashboard. Both paths check the same
 * fields in the same order, and the first failing check shows a toast and ends the click.
 */
package com.calvalio.momsphere

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import com.firebase.geofire.GeoLocation
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

/**
 * The activity's fields (filePath, latitude, longitude, mylist, profile_pic and others) carry the
 * form's state. Views are looked up by id on every click.
 */
class SubmitClickListener(val activity: SubmitDetailsActivity) : View.OnClickListener {

    override fun onClick(v: View) {
            /*Calculate Age*/
            var convertedDate: Date? = null
            var age = 0
            if (activity.findViewById<TextInputEditText>(R.id.edt_date).getText()!!
                    .equals("DD/MM/YYYY")
            ) {
                age = 0
            } else {
                // The format is lenient by default, so 31/02 is read as 2 March. Text that does
                // not parse, including an empty field, leaves convertedDate null and age 0, which
                // the age check later rejects.
                var dateFormat = SimpleDateFormat("dd/MM/yyyy")
                try {
                    convertedDate = dateFormat.parse(
                        activity.findViewById<TextInputEditText>(R.id.edt_date).getText().toString()
                    )
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

                if (convertedDate != null) {
                    val birthCalendar = Calendar.getInstance()
                    val todayCalendar = Calendar.getInstance()
                    birthCalendar.time = convertedDate
                    val birthDay = birthCalendar[Calendar.DAY_OF_MONTH]
                    val birthMonth = birthCalendar[Calendar.MONTH]
                    val birthYear = birthCalendar[Calendar.YEAR]
                    val todayDay = todayCalendar[Calendar.DAY_OF_MONTH]
                    val todayMonth = todayCalendar[Calendar.MONTH]
                    val todayYear = todayCalendar[Calendar.YEAR]
                    // Worked example: birth month 8 on day 15, today month 3 on day 10, years 24
                    // apart. Because 3 < 8, monthDiff becomes 12+3-8=7 and yearDiff drops to 23.
                    // The day check then changes nothing, since monthDiff is not 0.
                    var yearDiff = todayYear - birthYear
                    var monthDiff = 0
                    if (todayMonth >= birthMonth) monthDiff = todayMonth - birthMonth else {
                        monthDiff = 12 + todayMonth - birthMonth
                        yearDiff--
                    }
                    // A day short of the birthday lowers the year only when the months match. For
                    // example, in the same month with today on day 10 and the birth day on 15,
                    // monthDiff is 0 and yearDiff loses one.
                    if (todayDay >= birthDay) {
                    } else if (monthDiff == 0) {
                        yearDiff--
                    }
                    // All three branches store yearDiff unchanged. A birth date in the future
                    // therefore gives zero or a negative age.
                    if (yearDiff <= 0) {
                        age = yearDiff
                        Log.i("user_age", yearDiff.toString())

                    } else if (yearDiff <= 18) {
                        age = yearDiff
                        Log.i("user_age", yearDiff.toString())

                    } else {
                        age = yearDiff
                        Log.i("user_age", yearDiff.toString())
                    }
                }
            }

            // Set on every click before any check, so it matches the checkbox whichever branch
            // runs. It is saved as 1 or 0.
            if (activity.findViewById<CheckBox>(R.id.checkbox).isChecked()) {
                activity.show_bday = 1
            } else {
                activity.show_bday = 0
            }

            // If a photo has been chosen, saving goes through the upload. Without one, the profile
            // is saved below with activity.profile_pic as it stands.
            if (activity.filePath != null) {
                if (activity.findViewById<TextInputEditText>(R.id.edt_user_name).getText().toString().isEmpty()) {
                    Toast.makeText(activity.applicationContext, "Enter User Name", Toast.LENGTH_SHORT).show()
                } else if (activity.findViewById<TextInputEditText>(R.id.edt_user_name).getText().toString().any { it in ".#$[]" }) {
                    // The username becomes a database key, which can't hold these characters.
                    Toast.makeText(activity.applicationContext, "Enter User Name without . # \$ [ ]", Toast.LENGTH_SHORT).show()
                } else if (activity.findViewById<TextInputEditText>(R.id.edt_date).getText().toString().isEmpty()) {
                    Toast.makeText(activity.applicationContext, "Enter Birthdate", Toast.LENGTH_SHORT).show()
                }else if(activity.findViewById<TextInputEditText>(R.id.edt_date).getText().toString().equals( "DD/MM/YYYY")){
                    Toast.makeText(activity.applicationContext, "Enter Birthdate", Toast.LENGTH_SHORT).show()
                } else if (activity.latitude == null) {
                    Toast.makeText(activity.applicationContext, "Enter Lives In", Toast.LENGTH_SHORT).show()
                } else if (age < 18) {
                    Toast.makeText(activity.applicationContext, "Minimum age required is 18+", Toast.LENGTH_SHORT).show()
                } else {
                // The same dialog is handed to all three upload listeners, along with this
                // handler.
                val progressDialog = ProgressDialog(activity)
                progressDialog.setTitle("Uploading")
                progressDialog.show()
                // The stored file is named profilePics/<current millis>.<extension from
                // getMimeType>, so each upload gets a new name. storageReference must be set, or
                // the !! throws.
                val ref = activity.storageReference!!.child("profilePics/" + System.currentTimeMillis() + "." + activity.getMimeType(activity.filePath!!))
                // Once uploaded, the profile is saved with the stored photo's URL.
                ref.putFile(activity.filePath!!)
                    .addOnSuccessListener(OnProfileUploadSuccessListener(this, progressDialog))
                    .addOnFailureListener(ProfileUploadFailureListener(this, progressDialog))
                    .addOnProgressListener(ProfileUploadProgressListener(progressDialog))
                // Success is announced and the dashboard opened only once the profile is saved;
                // after a failed upload the form stays open.
            }
            } else {
                if (activity.findViewById<TextInputEditText>(R.id.edt_user_name).getText().toString().isEmpty()) {
                    Toast.makeText(activity.applicationContext, "Enter User Name", Toast.LENGTH_SHORT).show()
                } else if (activity.findViewById<TextInputEditText>(R.id.edt_user_name).getText().toString().any { it in ".#$[]" }) {
                    // The username becomes a database key, which can't hold these characters.
                    Toast.makeText(activity.applicationContext, "Enter User Name without . # \$ [ ]", Toast.LENGTH_SHORT).show()
                } else if (activity.findViewById<TextInputEditText>(R.id.edt_date).getText().toString().isEmpty()) {
                    Toast.makeText(activity.applicationContext, "Enter Birthdate", Toast.LENGTH_SHORT).show()
                } else if(activity.findViewById<TextInputEditText>(R.id.edt_date).getText().toString().equals( "DD/MM/YYYY")){
                    Toast.makeText(activity.applicationContext, "Enter Birthdate", Toast.LENGTH_SHORT).show()
                }else if (activity.latitude == null) {
                    // latitude and longitude are only set together when a place is picked, so this
                    // check also covers longitude!! below.
                    Toast.makeText(activity.applicationContext, "Enter Lives In", Toast.LENGTH_SHORT).show()
                } else if (age < 18) {
                    Toast.makeText(activity.applicationContext, "Minimum age required is 18+", Toast.LENGTH_SHORT).show()
                } else {
                /*Store the user's location*/
                activity.geoFire.setLocation(
                    FirebaseAuth.getInstance().currentUser!!.uid,
                    GeoLocation(activity.latitude!!, activity.longitude!!)
                )
                /*Save the user's profile*/
                val userInfo: MutableMap<String, Any> = LinkedHashMap()
                userInfo["id"] = FirebaseAuth.getInstance().currentUser!!.uid
                    .toString()
                userInfo["name"] = activity.name.toString()
                userInfo["username"] = activity.findViewById<TextInputEditText>(R.id.edt_user_name).getText().toString()
                userInfo["email"] = activity.email.toString()
                userInfo["about_me"] = activity.findViewById<TextView>(R.id.edt_about_txt).getText().toString()
                // The interests are stored as the single string from mylist.toString(), not as a
                // list of children.
                userInfo["interests"] = activity.mylist.toString()
                userInfo["birthday"] = activity.findViewById<TextInputEditText>(R.id.edt_date).getText().toString()
                userInfo["lives_in"] = activity.lives_in_str.toString()
                userInfo["profile_pic"] = activity.profile_pic.toString()
                userInfo["show_bday"] = activity.show_bday
                userInfo["status"] = 1
                userInfo["role"] = "user"
                userInfo["gateway"] = activity.gateway.toString()
                // created_at and updated_at are in milliseconds here, while the like notifications
                // store seconds.
                userInfo["created_at"] = System.currentTimeMillis()
                userInfo["updated_at"] = System.currentTimeMillis()
                userInfo["device_token"] = activity.d_token.toString()
                userInfo["OnlineStatus"] = "Online"

                // updateChildren merges these fields into the user's node, so other children
                // already under it stay.
                activity. myRef.child(FirebaseAuth.getInstance().currentUser!!.uid).updateChildren(userInfo)
                // Reserves the username as a key with value "1". The character check above keeps
                // it a legal key.
                activity. myRefUsername.child(activity.findViewById<TextInputEditText>(R.id.edt_user_name).getText().toString()).setValue("1")

                // The toast and the navigation follow the writes at once, without waiting for them
                // to complete.
                Toast
                    .makeText(
                        activity, "Profile setup successfully",
                        Toast.LENGTH_SHORT
                    )
                    .show()
                // The loggedin flag goes into the myloginapp preferences, and apply() writes them
                // in the background.
                val sharedPref =
                    activity.getSharedPreferences("myloginapp", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()
                editor.putBoolean("loggedin", true)
                editor.apply()
                val intent = Intent(activity, DashBoardActivity::class.java)
                // finish() drops the form, so Back from the dashboard does not return to it.
                activity.startActivity(intent)
                activity.finish()
            }}
        }
}

/** The submit handler also owns the photo upload's listeners, which save the profile. */
typealias ProfileSaveListener = SubmitClickListener

/*
 * Saves the edit-profile form when clicked. It first derives an age from the dd/MM/yyyy birthday
 * field and records the birthday-visibility checkbox on the activity. It then rejects the save if
 * the age is under 18, the username is empty, or the username contains a character that can't
 * appear in a database key. If a picture was chosen, it uploads the picture, fetches its download
 * URL and only then writes the profile. Otherwise it writes the profile at once. Both paths set
 * the GeoFire location, update the user node and register the username, using the latitude,
 * longitude and lives_in_str stored on the activity by a place selection.
 */
package com.calvalio.momsphere

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import com.firebase.geofire.GeoLocation
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

class SaveProfileClickListener(private val activity: EditProfileActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        var age = 0
        var check = activity.findViewById<TextInputEditText>(R.id.edt_date)
        if (!check.text!!.equals("DD/MM/YYYY")) {
            // SimpleDateFormat is lenient by default, so an out-of-range date such as "31/02/2000"
            // is accepted and rolled forward rather than rejected.
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            var date: Date? = null;
            try {
                check = activity.findViewById(R.id.edt_date);
                date = sdf.parse(check.text.toString());
            } catch (ex: ParseException) {
                ex.printStackTrace();
            }
            // If parsing failed, date stays null and age stays 0, so the age check below shows the
            // minimum-age message.
            if (date != null) {
                val dob = Calendar.getInstance();
                val now = Calendar.getInstance();
                dob.time = date;
                // As an example, take a birth date of 15/08/2000 and today as 10/03/2024. Then
                // year starts at 24. March (2) is before August (7), so month becomes 2-7+12 = 7
                // and year becomes 23. Calendar months are zero-based, but only their difference
                // is used.
                var year = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
                var month = 0;
                if (now.get(Calendar.MONTH) >= dob.get(Calendar.MONTH)) {
                    month = now.get(Calendar.MONTH) - dob.get(Calendar.MONTH);
                } else {
                    month = now.get(Calendar.MONTH) - dob.get(Calendar.MONTH) + 12;
                    year--;
                }
                // The day comparison matters only when the month difference is 0. For a birth date
                // of 20/03/2000 and today as 10/03/2024, year drops from 24 to 23 because the
                // birthday hasn't arrived yet this month.
                if (now.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH) && month == 0) {
                    year--;
                }
                age = year
                if (age <= 0) {
                    Log.i("user_age", age.toString())
                } else if (age <= 18) {
                    Log.i("user_age", age.toString())
                } else {
                    Log.i("user_age", age.toString())
                }
            }
        }


        val check_bday = activity.findViewById<CheckBox>(R.id.checkbox)
        if (check_bday.isChecked) {
            // The checkbox state is stored as an integer, 1 or 0, and later written as show_bday.
            activity.show_bday = 1
        } else {
            activity.show_bday = 0
        }

        // An age of exactly 18 passes this check, because the test is strictly less than 18.
        if (age < 18) {
            Toast.makeText(
                activity.applicationContext,
                "Minimum age required is 18+",
                Toast.LENGTH_SHORT
            ).show()
        } else if (activity.findViewById<TextInputEditText>(R.id.edt_user_name).text.toString().isEmpty()) {
            // An empty username would make the key below the whole username node.
            Toast.makeText(activity.applicationContext, "Enter User Name", Toast.LENGTH_SHORT).show()
        } else if (activity.findViewById<TextInputEditText>(R.id.edt_user_name).text.toString().any { it in ".#$[]" }) {
            // The username becomes a database key, which can't hold these characters.
            Toast.makeText(activity.applicationContext, "Enter User Name without . # \$ [ ]", Toast.LENGTH_SHORT).show()
        } else {

            if (activity.filePath != null) {
                // The storage object is named by the current time in milliseconds plus the value
                // returned by getMimeType for the chosen file.
                val ref = activity.storageReference!!.child(
                    "profilePics/" + System.currentTimeMillis() + "." + activity.getMimeType(
                        activity.filePath!!
                    )
                )
                // The profile write is nested in two callbacks, so it runs only after both the
                // upload and the download-URL lookup succeed. Only the upload has a failure
                // listener.
                ref.putFile(activity.filePath!!).addOnSuccessListener() { taskSnapshot ->
                    // once uploaded, save the profile with the picture's download URL
                    taskSnapshot.storage.downloadUrl.addOnSuccessListener() {
                        activity.profile_pic = it.toString();

                        // latitude and longitude must be set by a place selection first, or these !!
                        // calls throw.
                        activity.geoFire.setLocation(
                            activity.auth.currentUser!!.uid,
                            GeoLocation(activity.latitude!!, activity.longitude!!)
                        )

                        // updateChildren changes only the keys in this map, so other children of
                        // the user node are left as they are. The LinkedHashMap keeps the keys in
                        // insertion order.
                        val updates: MutableMap<String, Any> = LinkedHashMap()
                        val username = activity.findViewById<TextInputEditText>(R.id.edt_user_name)
                        val aboutme = activity.findViewById<TextView>(R.id.edt_about_txt)
                        updates["username"] = username.text.toString()
                        updates["about_me"] = aboutme.text.toString()
                        // The interests are stored as the toString form of mylist, not as a list
                        // node.
                        updates["interests"] = activity.mylist.toString()
                        updates["birthday"] =
                            activity.findViewById<TextInputEditText>(R.id.edt_date).text.toString()

                        updates["lives_in"] = activity.lives_in_str.toString()
                        updates["profile_pic"] = activity.profile_pic.toString()
                        updates["show_bday"] = activity.show_bday
                        updates["status"] = 1
                        updates["role"] = "user"
                        // The gateway key is written only on this path. The path without a picture
                        // writes created_at instead.
                        updates["gateway"] = "google"
                        updates["updated_at"] = System.currentTimeMillis()
                        activity.myRef.child(activity.auth.currentUser!!.uid).updateChildren(
                            updates
                        )
                        // The username becomes a key under myRefUsername with the value "1". The
                        // checks above ensure it is non-empty and free of . # $ [ ].
                        activity.myRefUsername.child(activity.findViewById<TextInputEditText>(R.id.edt_user_name).text.toString())
                            .setValue("1")
                        // Success is shown, and the screen closed, only once the profile is written.
                        Toast.makeText(activity, "Profile Updated successfully", Toast.LENGTH_SHORT).show()
                        activity.finish()
                    }


                }
                    .addOnFailureListener() {
                        // displaying error message
                        Toast.makeText(
                            activity.applicationContext,
                            it.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }.addOnProgressListener(
                        OnProgressListener<UploadTask.TaskSnapshot> {
                            var progress =
                                it.bytesTransferred.toDouble() / it.totalByteCount.toDouble()
                        }
                    )

            } else {
                // With no new picture, profile_pic is written from whatever value the activity
                // already holds.
                activity.geoFire.setLocation(
                    activity.auth.currentUser!!.uid,
                    GeoLocation(activity.latitude!!, activity.longitude!!)
                )

                val updates: MutableMap<String, Any> = LinkedHashMap()
                val username = activity.findViewById<TextInputEditText>(R.id.edt_user_name)
                val aboutme = activity.findViewById<TextView>(R.id.edt_about_txt)
                updates["username"] = username.text.toString()
                updates["about_me"] = aboutme.text.toString()
                updates["interests"] = activity.mylist.toString()
                updates["birthday"] =
                    activity.findViewById<TextInputEditText>(R.id.edt_date).text.toString()
                updates["lives_in"] = activity.lives_in_str.toString()
                updates["profile_pic"] = activity.profile_pic.toString()
                updates["show_bday"] = activity.show_bday
                updates["status"] = 1
                updates["role"] = "user"
                // Every save without a picture sets created_at to the current time, in addition to
                // updated_at.
                updates["created_at"] = System.currentTimeMillis()
                updates["updated_at"] = System.currentTimeMillis()
                activity.myRef.child(activity.auth.currentUser!!.uid).updateChildren(
                    updates
                )
                activity.myRefUsername.child(activity.findViewById<TextInputEditText>(R.id.edt_user_name).text.toString())
                    .setValue("1")
                // The writes above are started but not awaited, so the toast and finish() run
                // straight after them.
                Toast.makeText(activity, "Profile Updated successfully", Toast.LENGTH_SHORT).show()
                activity.finish()
            }

        }
    }

}

/*
 * Finishes saving a profile after its picture upload succeeds. It closes the progress dialog, asks
 * storage for the uploaded file's download URL, and waits for that URL before doing anything else.
 * It then stores the URL, sets the user's location, and writes the profile map under the signed-in
 * user's uid. It also sets an entry keyed by the typed username to "1", saves a login flag, and
 * swaps this activity for the dashboard.
 */
package com.calvalio.momsphere

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import android.widget.Toast
import com.firebase.geofire.GeoLocation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.storage.UploadTask
import java.util.LinkedHashMap

class OnProfileUploadSuccessListener(
    private val owner: ProfileSaveListener,
    private val progressDialog: ProgressDialog
) : OnSuccessListener<UploadTask.TaskSnapshot> {

    /**
     * The snapshot is forced non-null. The dialog closes before the URL request, so no progress
     * shows while the URL is fetched and the profile is written.
     */
    override fun onSuccess(it: UploadTask.TaskSnapshot?) {

        progressDialog.dismiss()

        it!!.storage
            .downloadUrl
            .addOnSuccessListener(object : OnSuccessListener<Uri> {
                override fun onSuccess(uri: Uri) {

                    // This is set first so that the profile_pic entry below reads the new URL
                    // rather than an earlier value.
                    owner.activity.profile_pic = uri.toString()

                    // Throws if latitude or longitude is null, and then none of the profile fields
                    // are written.
                    owner.activity.geoFire.setLocation(owner.activity.auth.currentUser!!.uid, GeoLocation(owner.activity.latitude!!, owner.activity.longitude!!))

                    // updateChildren merges only these keys into the user node and leaves its
                    // other children as they were.
                    val userInfo:MutableMap<String, Any?> = LinkedHashMap()

                    userInfo.put("id", owner.activity.auth.currentUser!!.uid.toString())
                    userInfo.put("name", owner.activity.name.toString())
                    userInfo.put("username", owner.activity.findViewById<TextInputEditText>(R.id.edt_user_name).text.toString())
                    userInfo.put("email", owner.activity.email.toString())
                    userInfo.put("about_me", owner.activity.findViewById<TextView>(R.id.edt_about_txt).text.toString())
                    // The list is stored as its string form, not as a structured value.
                    userInfo.put("interests", owner.activity.mylist.toString())
                    userInfo.put("birthday", owner.activity.findViewById<TextInputEditText>(R.id.edt_date).text.toString())
                    userInfo.put("lives_in", owner.activity.lives_in_str.toString())
                    userInfo.put("profile_pic", owner.activity.profile_pic.toString())
                    // Unlike most fields, this value goes in as-is rather than through toString.
                    userInfo.put("show_bday", owner.activity.show_bday)
                    userInfo.put("status", 1)
                    userInfo.put("role", "user")
                    userInfo.put("gateway", owner.activity.gateway.toString())
                    // created_at and updated_at come from separate clock reads and are both
                    // rewritten on every save through this path.
                    userInfo.put("created_at", System.currentTimeMillis())
                    userInfo.put("updated_at", System.currentTimeMillis())
                    userInfo.put("device_token", owner.activity.d_token.toString())
                    userInfo.put("OnlineStatus", "Online")

                    // Neither database write is awaited, so the toast and navigation below run
                    // regardless of whether the writes complete.
                    owner.activity.myRef.child(owner.activity.auth.currentUser!!.uid).updateChildren(userInfo)
                    owner.activity.myRefUsername.child(owner.activity.findViewById<TextInputEditText>(R.id.edt_user_name).text.toString()).setValue("1")

                    // Only now, with the profile saved, is success announced and the dashboard opened.
                    val activity = owner.activity
                    Toast.makeText(activity, "Profile setup successfully", Toast.LENGTH_SHORT)
                        .show()
                    val sharedPref =
                        activity.getSharedPreferences("myloginapp", Context.MODE_PRIVATE)
                    val editor = sharedPref.edit()
                    // apply saves the flag asynchronously, which leaves the dashboard launch
                    // unblocked.
                    editor.putBoolean("loggedin", true)
                    editor.apply()
                    val intent = Intent(activity, DashBoardActivity::class.java)
                    activity.startActivity(intent)
                    // finish removes this activity, so going back from the dashboard does not
                    // return here.
                    activity.finish()
                }
            })
    }
}

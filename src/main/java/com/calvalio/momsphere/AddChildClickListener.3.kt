package com.calvalio.momsphere

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Builds and shows the add-child dialog. It stores the dialog's views in fields on the activity,
 * because the date, photo and upload listeners read them through the activity.
 */
internal class AddChildClickListener(private val activity: SubmitDetailsActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val dialogBuilder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.add_child_dialog, null)
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.create()

        // These fields must be set before the listeners below are attached, since those handlers
        // reach the views only through the activity.
        activity.radioGroup = dialogView.findViewById<View>(R.id.radioGroup1) as RadioGroup
        activity.edt_date_child = dialogView.findViewById<View>(R.id.edt_date_child) as EditText
        activity.edt_child_name = dialogView.findViewById<View>(R.id.edt_child_name) as EditText


        val datePickerListener = DatePickerDialog.OnDateSetListener { view, year, month, day ->
            activity.cal.set(Calendar.YEAR, year)
            activity.cal.set(Calendar.MONTH, month)
            activity.cal.set(Calendar.DAY_OF_MONTH, day)
            // The picker's month is zero-based, the same as Calendar.MONTH, so it is passed
            // through unchanged. Picking 5 March 2020 shows "05/03/2020".
            val format = SimpleDateFormat("dd/MM/yyyy", Locale.US)
            activity.edt_date_child.setText(format.format(activity.cal.time))
        }

        // This is a placeholder. The add button treats this exact text as "no birthdate chosen".
        activity.edt_date_child.setText("DD/MM/YYYY")
        activity.edt_date_child.setOnClickListener(DateFieldClickListener(this, datePickerListener))

        activity.add_child_pro = dialogView.findViewById(R.id.add_child)
        activity.add_child_pro.setOnClickListener(AddChildPhotoClickListener(this))

        val btn_add_child = dialogView.findViewById<Button>(R.id.btn_add_child)
        btn_add_child.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val nameLength = activity.edt_child_name.getText().toString().length

                if (nameLength == 0) {
                    Toast.makeText(activity.applicationContext, "Enter Child Name", Toast.LENGTH_SHORT).show()
                } else if (activity.edt_date_child.getText().toString().length == 0) {
                    Toast.makeText(activity.applicationContext, "Enter Birthdate", Toast.LENGTH_SHORT).show()
                } else if(activity.edt_date_child.getText().toString().equals("DD/MM/YYYY")){
                    Toast.makeText(activity.applicationContext, "Enter Birthdate", Toast.LENGTH_SHORT).show()
                } else {

                    // get selected radio button from radioGroup
                    val selectedId = activity.radioGroup!!.getCheckedRadioButtonId()

                    // find the radiobutton by returned id
                    activity.radioButton = dialogView.findViewById<View>(selectedId) as RadioButton

                    // When a photo is chosen, UploadSuccessListener writes the child record.
                    // Otherwise the record is written here with an empty photo field.
                    if(activity.filePath1 != null){
                        val progressDialog = ProgressDialog(activity)
                        progressDialog.setTitle("Uploading")
                        progressDialog.show()

                        // The file name is the current time in milliseconds, a dot, then whatever
                        // getMimeType returns for the chosen file.
                        val ref = activity.storageReference!!.child("childProfilePics/" + System.currentTimeMillis() + "." + activity.getMimeType(activity.filePath1!!))

                        ref.putFile(activity.filePath1!!)
                            .addOnSuccessListener(UploadSuccessListener(this, progressDialog))
                            .addOnFailureListener(object : OnFailureListener {
                                override fun onFailure(e: Exception) {
                                    // Error, Image not uploaded
                                    progressDialog.dismiss()
                                    Toast.makeText(activity.applicationContext, e.message, Toast.LENGTH_LONG).show()
                                }

                            })
                            .addOnProgressListener { taskSnapshot ->

                            }
                    }else{
                        // push() creates a new unique key. That key is stored as "id" inside the
                        // record and reused below as the childMetaData entry.
                        val ref = activity.myRefChild.push()
                        val postData = linkedMapOf(

                            "id" to ref.key,
                            "parent_id" to Firebase.auth.currentUser!!.uid.toString(),
                            "name" to activity.edt_child_name.getText().toString(),
                            "gender" to activity.radioButton.getText().toString(),
                            "bday" to activity.edt_date_child.getText().toString(),
                            "photo" to "",
                            "created_at" to System.currentTimeMillis(),
                            "updated_at" to System.currentTimeMillis()
                        )
                        ref.setValue(postData)

                        // This links the child key under the current user's childMetaData, with
                        // "1" as the stored value.
                        activity.myRef.child(Firebase.auth.currentUser!!.uid).child("childMetaData").child(ref.key!!).setValue("1")
                    }

                    // This runs on both branches, straight after the upload or write is started.
                    Toast.makeText(activity, "Child added successfully", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                }
            }
        });
        val btn_cancel = dialogView.findViewById<Button>(R.id.btn_cancel)
        btn_cancel.setOnClickListener { dialog.dismiss() }
        dialog.show()

    }
}

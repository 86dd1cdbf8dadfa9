/*
 * Validates the edit-child dialog and then saves the child. Every form value is read through
 * parent.adaptor.activity. With a picked photo, the file is uploaded to storage and the database
 * write is left to UploadSuccessListener, which runs once the upload succeeds, while
 * UploadFailureListener reports errors. Without a photo, the record is written straight away.
 */
package com.calvalio.momsphere

import android.app.Dialog
import android.view.View
import android.widget.RadioButton
import android.widget.Toast

internal class SaveChildClickListener(
    val parent: FrameClickListener,
    private val dialog: Dialog?,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Checks run in order: name, then empty birthday, then the placeholder text; the first
        // failure shows a toast and nothing is saved.
        if (parent.adaptor.activity.edt_child_name.length() == 0) {
            Toast.makeText(
                parent.adaptor.activity.applicationContext,
                "Enter Child Name", Toast.LENGTH_SHORT
            ).show()
        } else if (parent.adaptor.activity.edt_date_child.length() == 0) {
            Toast.makeText(
                parent.adaptor.activity.applicationContext,
                "Enter Birthdate", Toast.LENGTH_SHORT
            ).show()
        } else if (parent.adaptor.activity.edt_date_child.text.toString() == "DD/MM/YYYY") {
            Toast.makeText(
                parent.adaptor.activity.applicationContext,
                "Enter Birthdate",
                Toast.LENGTH_SHORT
            ).show()

        } else {
            val selectedId: Int = parent.adaptor.activity.radioGroup!!.checkedRadioButtonId
            // A gender must be checked, because its id is looked up in this dialog and cast; the
            // button is kept on the activity because the upload listener reads its text later.
            parent.adaptor.activity.radioButton = dialog!!.findViewById(selectedId) as RadioButton
            //get the image
            if (parent.adaptor.activity.childFilePath != null) {
                //first upload file to firebase and update the profile_pic variable with uri string
                parent.adaptor.activity.storageReference!!.child("childProfilePics/" + System.currentTimeMillis() + "." + parent.adaptor.activity
                    .getMimeType(parent.adaptor.activity.childFilePath!!))
                    .putFile(parent.adaptor.activity.childFilePath!!)
                    .addOnSuccessListener(
                        UploadSuccessListener<Any?>(
                            this
                        )
                    )
                    .addOnFailureListener(UploadFailureListener(this))
                    .addOnProgressListener(UploadProgressListener)
                    // Success is shown, and the dialog closed, only once the photo is stored; after
                    // a failed upload the dialog stays open.
                    .addOnSuccessListener {
                        Toast.makeText(
                            parent.adaptor.view!!.context,
                            "Child updated successfully"
                            , Toast.LENGTH_SHORT
                        ).show()
                        dialog!!.dismiss()
                    }
            } else {
//                if filepath null then update data without uploading a new profile pic
                parent.adaptor.activity.myRefChild.push()
                // updateChildren changes only these keys, so id, parent_id and created_at on the
                // existing record stay as they were.
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["name"] = parent.adaptor.activity.edt_child_name.getText().toString()
                map["gender"] = parent.adaptor.activity.radioButton.getText().toString()
                map["bday"] = parent.adaptor.activity.edt_date_child.getText().toString()
                // With no new upload, the photo field keeps the activity's current
                // child_profile_pic.
                map["photo"] = parent.adaptor.activity.child_profile_pic.toString()
                map["updated_at"] = System.currentTimeMillis()
                // The record is addressed by parent.feedItem.key_id, so feedItem must not be null
                // here.
                parent.adaptor.activity.myRefChild.child(parent.feedItem!!.key_id.toString())
                    .updateChildren(map)
                // Success is shown without waiting for the write to complete.
                Toast.makeText(
                    parent.adaptor.view!!.context,
                    "Child updated successfully"
                    , Toast.LENGTH_SHORT
                ).show()
                dialog!!.dismiss()
            }
        }
    }
}

/*
 * Validates the add-child dialog and saves the child to the realtime database, reading all inputs
 * from the activity behind parent. With no photo chosen, the record is written here at once with
 * an empty photo. With a photo, the file is uploaded first, and ChildUploadSuccessListener then
 * ProfilePicUrlSuccessListener write the same record with its download URL.
 */
package com.calvalio.momsphere

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.OnFailureListener

internal class AddChildSubmitListener(val parent: AddChildClickListener, private val dialogView: View,
                                      private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {

        // The checks run in order and stop at the first failure, which shows one toast and leaves
        // the dialog open so the field can be corrected.
        if (parent.activity.edt_child_name.text.toString().isEmpty()) {
            Toast.makeText(parent.activity.applicationContext, "Enter Child Name", Toast.LENGTH_SHORT).show()
        }
        else if (parent.activity.edt_date_child.text.toString().isEmpty()) {
            Toast.makeText(parent.activity.applicationContext, "Enter Birthdate", Toast.LENGTH_SHORT).show()
        }
        else if (parent.activity.edt_date_child.text.toString()=="DD/MM/YYYY") {
            Toast.makeText(parent.activity.applicationContext, "Enter Birthdate", Toast.LENGTH_SHORT).show()
        }
        else {
            // The checked gender button is looked up inside the dialog view and kept on the
            // activity, so that both save paths read its label.
            val selectedId = parent.activity.radioGroup.checkedRadioButtonId
            parent.activity.radioButton = dialogView.findViewById(selectedId)
            if (parent.activity.childFilePath != null) {
                // The object name joins the current time in milliseconds with the suffix from
                // getMimeType, so uploads made in different milliseconds get distinct paths.
                val ref = parent.activity.storageReference!!.child("childProfilePics/" + System.currentTimeMillis() + "."
                        + parent.activity.getMimeType(parent.activity.childFilePath!!))
                ref.putFile(parent.activity.childFilePath!!)
                    .addOnSuccessListener(ChildUploadSuccessListener(this))
                    .addOnFailureListener(object : OnFailureListener {
                        override fun onFailure(e: Exception) {
                            Toast.makeText(parent.activity.applicationContext, e.message, Toast.LENGTH_LONG).show()
                        }
                    })
                    .addOnProgressListener(ChildUploadProgressListener)
                    // Success is shown, and the dialog closed, only once the photo is stored; after
                    // a failed upload the dialog stays open.
                    .addOnSuccessListener {
                        alertDialog.dismiss()
                        Toast.makeText(parent.activity, "Child added successfully", Toast.LENGTH_SHORT).show()
                    }
            } else {
                val pushRef = parent.activity.myRefChild.push()
                val newChild = LinkedHashMap<String, Any?>()
                newChild["id"] = pushRef.key
                newChild["parent_id"] = parent.activity.auth.currentUser!!.uid.toString()
                newChild["name"] = parent.activity.edt_child_name.text.toString()
                newChild["gender"] = parent.activity.radioButton.text.toString()
                newChild["bday"] = parent.activity.edt_date_child.text.toString()
                newChild["photo"] = ""
                newChild["created_at"] = System.currentTimeMillis()
                newChild["updated_at"] = System.currentTimeMillis()
                pushRef.setValue(newChild)
                // The push key is also the record's id, and the user's childMetaData entry under
                // that key links the parent to this child with the value "1".
                parent.activity.myRef.child(parent.activity.auth.currentUser!!.uid).child("childMetaData").child(pushRef.key!!).setValue("1")
                alertDialog.dismiss()
                Toast.makeText(parent.activity, "Child added successfully", Toast.LENGTH_SHORT).show()
            }
        }
    }
}

/*
 * Checks the child edit dialog's name and birthdate fields, which live on the activity reached
 * through the edit listener's adaptor, then writes the child's name, gender, birthdate, photo and
 * update time into that child's record under myRefChild. When a photo file was picked, it is first
 * uploaded to storage under childProfilePics, and the record is written only after that upload's
 * download URL arrives and becomes the photo value. With no new file, the record is written at
 * once with the photo value the activity already holds. The activity's dialog fields must already
 * point at this dialog's views before onClick runs.
 */
package com.calvalio.momsphere

import android.app.Dialog
import android.view.View
import android.widget.RadioButton
import android.widget.Toast

/**
 * Validates the edit dialog and saves the child's data, uploading a new photo if one was picked.
 **/
internal class AddChildConfirmListener(private var editListener: AddChildClickListener, private var dialog: Dialog) : View.OnClickListener  {

        override fun onClick(view: View) {

            // Checks run in order: empty name, then empty birthdate, then the literal "DD/MM/YYYY"
            // text, which counts as no date. Only the first failing check shows a toast, and
            // nothing is saved.
            if (this.editListener.adaptor.activity.edt_child_name.getText().toString().length == 0) {
                Toast.makeText(this.editListener.adaptor.activity.applicationContext, "Enter Child Name", Toast.LENGTH_SHORT).show()
            } else if (this.editListener.adaptor.activity.edt_date_child.text.toString().length == 0) {
                Toast.makeText(this.editListener.adaptor.activity.applicationContext, "Enter Birthdate", Toast.LENGTH_SHORT).show()
            }else if (this.editListener.adaptor.activity.edt_date_child.text.toString().equals("DD/MM/YYYY")) {
                Toast.makeText(this.editListener.adaptor.activity.applicationContext, "Enter Birthdate", Toast.LENGTH_SHORT).show()
            }else {
                // The checked button's own label text later becomes the stored gender, so gender
                // is whatever that button shows.
                val selectedId: Int =  this.editListener.adaptor.activity.radioGroup!!.getCheckedRadioButtonId()
                // find the radiobutton by returned id
                this.editListener.adaptor.activity.radioButton = dialog.findViewById<RadioButton>(selectedId)

                // A non-null childFilePath means a new photo was picked. It is uploaded first, and
                // the record is written from the upload's callbacks.
                if (this.editListener.adaptor.activity.childFilePath != null)
                {
                    // The object name is the current time in milliseconds, a dot, and
                    // getMimeType's result for the file, e.g. childProfilePics/<millis>.<that
                    // result>.
                    this.editListener.adaptor.activity.storageReference!!.child("childProfilePics/"+System.currentTimeMillis() + "." + this.editListener.adaptor.activity.getMimeType(this.editListener.adaptor.activity.childFilePath!!))
                        .putFile(this.editListener.adaptor.activity.childFilePath!!)
                        .addOnSuccessListener { taskSnapshot ->
                            taskSnapshot.storage.downloadUrl
                                .addOnSuccessListener { uri -> // download url
                                    this.editListener.adaptor.activity.child_profile_pic = uri.toString()

                                    // updateChildren writes only these five keys and leaves the
                                    // record's other fields in place. LinkedHashMap keeps them in
                                    // insertion order.
                                    val childUpdates: MutableMap<String, Any> = LinkedHashMap()
                                    childUpdates["name"] = this.editListener.adaptor.activity.edt_child_name.getText().toString()
                                    childUpdates["gender"] = this.editListener.adaptor.activity.radioButton.text.toString()
                                    childUpdates["bday"] = this.editListener.adaptor.activity.edt_date_child.getText().toString()
                                    childUpdates["photo"] = this.editListener.adaptor.activity.child_profile_pic.toString()
                                    childUpdates["updated_at"] = System.currentTimeMillis()
                                    // The record is addressed by the feed item's key_id. This runs
                                    // only after both the upload and the download URL request have
                                    // succeeded.
                                    this.editListener.adaptor.activity.myRefChild.child(this.editListener.feedItem.key_id.toString())
                                        .updateChildren(childUpdates)
                                }
                        }
                        .addOnFailureListener { exception -> // Handle unsuccessful uploads
                            Toast.makeText(
                                this.editListener.adaptor.activity.applicationContext,
                                exception.message,
                                Toast.LENGTH_LONG
                            )

                                .show()
                        }
                        .addOnProgressListener { taskSnapshot ->
                            val progress = (100.0
                                    * taskSnapshot.bytesTransferred
                                    / taskSnapshot.totalByteCount)
                        }
                        // Success is shown, and the dialog closed, only once the photo is stored;
                        // after a failed upload the dialog stays open with the failure's toast.
                        .addOnSuccessListener {
                            // This success listener is on the upload task, so the toast and
                            // dismiss can come before the download URL and the record write
                            // finish.
                            Toast.makeText(this.editListener.adaptor.view!!.context, "Child updated successfully", Toast.LENGTH_SHORT).show()
                            dialog.dismiss()
                        }
                }else{
                    this.editListener.adaptor.activity.myRefChild.push()

                    val childUpdates: MutableMap<String, Any> = LinkedHashMap()
                    childUpdates["name"] = this.editListener.adaptor.activity.edt_child_name.getText().toString()
                    childUpdates["gender"] = this.editListener.adaptor.activity.radioButton.text.toString()
                    childUpdates["bday"] = this.editListener.adaptor.activity.edt_date_child.getText().toString()
                    // Without a new upload, photo is copied from child_profile_pic as the activity
                    // holds it. The child's existing photo is therefore kept only if that field
                    // was filled from this child's record.
                    childUpdates["photo"] = this.editListener.adaptor.activity.child_profile_pic.toString()
                    childUpdates["updated_at"] = System.currentTimeMillis()
                    this.editListener.adaptor.activity.myRefChild.child(this.editListener.feedItem.key_id.toString()).updateChildren(childUpdates)
                    // The toast and dismiss follow the updateChildren call at once, without
                    // waiting for the write to finish.
                    Toast.makeText(this.editListener.adaptor.view!!.context, "Child updated successfully", Toast.LENGTH_SHORT).show()

                    dialog.dismiss()
                }
            }
        }
    }

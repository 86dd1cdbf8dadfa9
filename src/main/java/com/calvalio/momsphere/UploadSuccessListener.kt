/*
 * Runs when a child photo upload finishes: it asks storage for the file's download URL and, once
 * that arrives, writes the child record with the URL as its photo. The constructor picks one of
 * two modes. The save-listener mode merges fields into the child keyed by feedItem's key_id. The
 * form-listener mode closes the progress dialog, pushes a new child and registers its key under
 * the user's childMetaData. Form values are read from the activity only when the URL arrives.
 */
package com.calvalio.momsphere

import android.app.ProgressDialog
import android.net.Uri
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.UploadTask.TaskSnapshot

internal class UploadSuccessListener<TResult> private constructor(private val saveListener: SaveChildClickListener?,
    private val listener: ChildFormClickListener?, private val progressDialog: ProgressDialog?) :
    OnSuccessListener<TaskSnapshot> {
    /** Edit flow of the first-time profile form. */
    constructor(saveListener: SaveChildClickListener?) : this(saveListener, null, null)
    /** Add flow of the first-time profile form. */
    constructor(listener: ChildFormClickListener, progressDialog: ProgressDialog) : this(null, listener, progressDialog)

    override fun onSuccess(taskSnapshot: TaskSnapshot) {
        // Only the two-argument constructor sets listener, so a non-null listener selects the
        // new-child mode.
        if (listener != null) return onChildUploaded(listener, progressDialog!!, taskSnapshot)
        // No failure listener is attached to the URL lookup, so if the lookup fails nothing is
        // written.
        taskSnapshot.storage.downloadUrl.addOnSuccessListener(object :
            OnSuccessListener<Uri?> {
            override fun onSuccess(uri: Uri?) {
                // child_profile_pic must be set first, because the photo field is built from it.
                saveListener!!.parent.adaptor.activity.child_profile_pic = uri.toString()
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["name"] = saveListener.parent.adaptor.activity.edt_child_name.getText()
                    .toString()
                map["gender"] = saveListener.parent.adaptor.activity.radioButton.getText().toString()
                map["bday"] = saveListener.parent.adaptor.activity.edt_date_child.getText()
                    .toString()
                map["photo"] = saveListener.parent.adaptor.activity.child_profile_pic.toString()
                map["updated_at"] = System.currentTimeMillis()
                // updateChildren replaces only the listed keys of the existing child.
                saveListener.parent.adaptor.activity.myRefChild.child(
                    saveListener.parent.feedItem!!.key_id.toString()
                ).updateChildren(map)
            }
        })
    }

    private fun onChildUploaded(listener: ChildFormClickListener, progressDialog: ProgressDialog, taskSnapshot: TaskSnapshot) {
        // The progress dialog closes as soon as the upload ends, before the URL lookup and the
        // write.
        progressDialog.dismiss()
        // Image uploaded successfully
        // getting image uri and converting into string
        val downloadUrl = taskSnapshot.storage.downloadUrl
        downloadUrl.addOnSuccessListener { uri ->
            listener.activity.child_profile_pic = uri.toString()
            // push generates the new key on the client; the same key is also stored inside the
            // record as id.
            val newRef =  listener.activity.myRefChild.push()
            val newChild = LinkedHashMap<String, Any?>()
            newChild["id"] =  newRef.key
            newChild["parent_id"] =  listener.activity.auth.currentUser!!.uid.toString()
            newChild["name"] =  listener.activity.edt_child_name.text.toString()
            newChild["gender"] =  listener.activity.radioButton.text.toString()
            newChild["bday"] =  listener.activity.edt_date_child.text.toString()
            newChild["photo"] =  listener.activity.child_profile_pic.toString()
            newChild["created_at"] =  System.currentTimeMillis()
            newChild["updated_at"] =  System.currentTimeMillis()
            newRef.setValue(newChild)
            // Requires a signed-in user; the child record and this entry are separate writes, not
            // one atomic update.
            listener.activity.myRef.child( listener.activity.auth.currentUser!!.uid)
                .child("childMetaData").child(newRef.key!!).setValue("1")

        }
    }
}

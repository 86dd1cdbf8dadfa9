package com.calvalio.momsphere

import android.app.ProgressDialog
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.UploadTask

class UploadSuccessListener(
    private val parent: SaveChildClickListener,
    private val progressDialog: ProgressDialog
) : OnSuccessListener<UploadTask.TaskSnapshot> {

    override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot) {
        // Dismissed once the bytes are stored. The child record is written later, after the
        // download URL resolves.
        progressDialog.dismiss()
        // Image uploaded successfully
        // getting image uri and converting into string
        val downloadUrl = taskSnapshot.storage.downloadUrl
        // Fetching the URL is a separate async call. If it fails, the image stays stored but no
        // child record is written.
        downloadUrl.addOnSuccessListener { uri ->
            parent.listener.activity.profile_pic = uri.toString()
            // push() generates a unique key, used both as the record's id and as the childMetaData
            // key.
            val newRef =  parent.listener.activity.myRefChild.push()
            val newChild = LinkedHashMap<String, Any?>()
            newChild["id"] =  newRef.key
            // Throws if no user is signed in.
            newChild["parent_id"] =  parent.listener.activity.auth.currentUser!!.uid.toString()
            newChild["name"] =  parent.listener.activity.edt_child_name.text.toString()
            newChild["gender"] =  parent.listener.activity.radioButton.text.toString()
            newChild["bday"] =  parent.listener.activity.edt_date_child.text.toString()
            newChild["photo"] =  parent.listener.activity.profile_pic.toString()
            newChild["created_at"] =  System.currentTimeMillis()
            newChild["updated_at"] =  System.currentTimeMillis()
            newRef.setValue(newChild)
            // Links the child to the signed-in user by key under childMetaData.
            parent.listener.activity.myRef.child( parent.listener.activity.auth.currentUser!!.uid)
                .child("childMetaData").child(newRef.key!!).setValue("1")

        }
    }
}

package com.calvalio.momsphere

import android.app.ProgressDialog
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask.TaskSnapshot

class UploadProgressListener(private val progressDialog: ProgressDialog) :
    OnProgressListener<TaskSnapshot> {

    override fun onProgress(taskSnapshot: TaskSnapshot) {
        // For example, 512 of 2048 bytes gives 25.0, shown as "Uploaded 25%...".
        val progress = 100.0 * taskSnapshot.bytesTransferred / taskSnapshot
            .totalByteCount
        progressDialog.setMessage("Uploaded " + progress.toInt() + "%...")
    }

    /**
     * A single shared object for uploads without a dialog, because it keeps no state between
     * progress events.
     */
    companion object : OnProgressListener<TaskSnapshot> {
        override fun onProgress(taskSnapshot: TaskSnapshot) {
            val bytesTransferred = taskSnapshot.bytesTransferred
            val totalByteCount = taskSnapshot.totalByteCount
        }
    }
}

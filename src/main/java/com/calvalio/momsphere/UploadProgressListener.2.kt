package com.calvalio.momsphere

import android.app.ProgressDialog
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask

class UploadProgressListener(private val progressDialog: ProgressDialog) :
    OnProgressListener<UploadTask.TaskSnapshot> {

    override fun onProgress(taskSnapshot: UploadTask.TaskSnapshot) {
        // For example, 512 of 2048 bytes gives 25.0, shown as "Uploaded 25%...".
        val progress = 100.0 * taskSnapshot.bytesTransferred / taskSnapshot
            .totalByteCount
        progressDialog.setMessage("Uploaded " + progress.toInt() + "%...")
    }
}

/*
 * Rewrites the progress dialog's message with the upload percentage each time storage reports
 * progress.
 */
package com.calvalio.momsphere

import android.app.ProgressDialog
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask

class ProfileUploadProgressListener(private val progressDialog: ProgressDialog) : OnProgressListener<UploadTask.TaskSnapshot> {

    override fun onProgress(taskSnapshot: UploadTask.TaskSnapshot) {
        //displaying the upload progress

        val progress = 100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount()
        // Multiplying by 100.0 keeps the division in floating point, so 512 of 2048 bytes gives
        // 25.0 and shows as "Uploaded 25%...". toInt truncates, so 99.9 shows as 99.
        progressDialog.setMessage("Uploaded " + progress.toInt() + "%...")
    }
}

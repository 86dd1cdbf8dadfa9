/*
 * Upload progress callback for the child photo; it keeps no state, so one shared instance serves
 * every upload.
 */
package com.calvalio.momsphere

import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask

internal object ChildUploadProgressListener : OnProgressListener<UploadTask.TaskSnapshot> {

    override fun onProgress(taskSnapshot: UploadTask.TaskSnapshot) {
        // Progress values are read but not displayed.
        taskSnapshot.bytesTransferred
        taskSnapshot.totalByteCount
    }

}

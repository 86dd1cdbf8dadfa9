package com.calvalio.momsphere

import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask.TaskSnapshot

/**
 * A single shared object, because it keeps no state between progress events.
 */
internal object UploadProgressListener :
    OnProgressListener<TaskSnapshot> {
    override fun onProgress(taskSnapshot: TaskSnapshot) {
        val bytesTransferred = taskSnapshot.bytesTransferred
        val totalByteCount = taskSnapshot.totalByteCount
    }
}

/*
 * Runs once the child photo is stored, asks storage for its download URL and passes that URL to
 * ProfilePicUrlSuccessListener.
 */
package com.calvalio.momsphere

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.UploadTask

internal class ChildUploadSuccessListener(val parent: AddChildSubmitListener) : OnSuccessListener<UploadTask.TaskSnapshot> {

    override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot) {
        taskSnapshot.storage.downloadUrl.addOnSuccessListener(ProfilePicUrlSuccessListener(this))
    }

}

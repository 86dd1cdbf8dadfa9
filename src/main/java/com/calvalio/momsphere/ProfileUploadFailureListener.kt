/*
 * Closes the progress dialog when the upload fails and shows the exception's message in a long
 * toast through the application context.
 */
package com.calvalio.momsphere

import android.app.ProgressDialog
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener

class ProfileUploadFailureListener(
    private val owner: ProfileSaveListener,
    private val progressDialog: ProgressDialog
) : OnFailureListener {

    override fun onFailure(it: Exception) {
        progressDialog.dismiss()
        Toast.makeText(owner.activity.applicationContext, it.message, Toast.LENGTH_LONG).show()
    }
}

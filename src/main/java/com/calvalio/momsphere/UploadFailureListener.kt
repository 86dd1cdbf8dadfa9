/*
 * Shows a failed upload's message as a long toast, using the activity context reached through the
 * save listener.
 */
package com.calvalio.momsphere

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener

internal class UploadFailureListener(private val saveListener: SaveChildClickListener?) :
    OnFailureListener {
    override fun onFailure(e: Exception) {
        Toast.makeText(saveListener!!.parent.adaptor.activity.applicationContext
            , e.message
            , Toast.LENGTH_LONG).show()
    }
}

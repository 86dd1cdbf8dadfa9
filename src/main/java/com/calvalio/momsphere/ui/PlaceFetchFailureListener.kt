/*
 * Handles a failed place fetch from AutocompletePlaceListener. Only ApiException failures are
 * logged, and other exceptions are ignored. It holds no state, so one shared object serves every
 * fetch.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener

object PlaceFetchFailureListener : OnFailureListener {
    override fun onFailure(exception: Exception) {
        if (exception is ApiException) {
            Log.e("TAG", "Place not found: ${exception.message}")
            val statusCode = exception.statusCode
            TODO("Handle error with given status code")
        }
    }
}

/*
 * Handles failed place fetches: an ApiException has its message logged and its status code read,
 * while other exceptions pass silently.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnFailureListener

/**
 * It holds no state, so one shared instance serves every request.
 */
object PlaceFetchFailedListener : OnFailureListener {

        override fun onFailure(exception: Exception) {
            if (exception is ApiException) {
                Log.e("TAG", "Place not found: " + exception.message)
                val statusCode = exception.statusCode
                TODO("Handle error with given status code")
            }
        }
    }

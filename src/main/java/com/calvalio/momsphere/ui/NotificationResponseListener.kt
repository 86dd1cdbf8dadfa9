/*
 * A Volley success listener that logs each JSON response at info level and does nothing more.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import com.android.volley.Response
import org.json.JSONObject

object NotificationResponseListener : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject) {
            Log.i("TAG", "onResponse: $response")
        }
    }

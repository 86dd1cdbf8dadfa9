/*
 * Volley success listener that only logs the FCM response at info level.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import com.android.volley.Response
import org.json.JSONObject

internal object ResponseLogger : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        Log.i("TAG", "onResponse: $response")
    }
}

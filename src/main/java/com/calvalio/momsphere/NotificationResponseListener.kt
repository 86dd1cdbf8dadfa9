package com.calvalio.momsphere

import android.util.Log
import com.android.volley.Response
import org.json.JSONObject

/**
 * Response listener if the notification is sent successfully
 */
internal object NotificationResponseListener:Response.Listener<JSONObject> {
    /**
     * Only logs the reply. Nothing else changes on success.
     */
    override fun onResponse(response: JSONObject) {
        Log.i("TAG", "onResponse: $response")
    }
}

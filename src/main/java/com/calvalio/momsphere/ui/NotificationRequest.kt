package com.calvalio.momsphere.ui

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject
import java.util.HashMap

class NotificationRequest(private val fragment: FeedFragment, private val notification: JSONObject, url: String, body: JSONObject,
                          listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener)
    : JsonObjectRequest(url, body, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {

        val headers = HashMap<String, String>()
        headers["Authorization"] = fragment.serverKey
        headers["Content-Type"] = fragment.contentType

        return headers
    }
}

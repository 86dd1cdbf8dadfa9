/*
 * Sends a JSON body to the given URL through Volley, with the authorization and content type
 * headers taken from the activity.
 */
package com.calvalio.momsphere

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * Request that sets the authorization and content type headers for a notification
 */
class NotificationRequest(
    private val activity: PostCommentsActivity,
    private val notification: JSONObject,
    url: String,
    requestBody: JSONObject,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(
    url, requestBody,
    listener, errorListener
) {
    override fun getHeaders(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        // Both values are read from the activity when Volley asks for headers, so they reflect its
        // fields at send time.
        params["Authorization"] = activity.serverKey
        params["Content-Type"] = activity.contentType
        return params
    }

}

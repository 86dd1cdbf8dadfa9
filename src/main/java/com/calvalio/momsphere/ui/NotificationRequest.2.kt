package com.calvalio.momsphere.ui

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * With a non-null body, JsonObjectRequest sends a POST.
 */
class NotificationRequest(private val fragment: SuggestionsFragment, private val notification: JSONObject?, url: String, data: JSONObject, response: Response.Listener<JSONObject>, listener: Response.ErrorListener) : JsonObjectRequest(url, data, response, listener) {
    /**
     * Returns a new map, so these two headers are the only ones sent. Both come from the fragment.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()
        params["Authorization"] = fragment.serverKey
        params["Content-Type"] = fragment.contentType
        return params
    }
}

package com.calvalio.momsphere.ui

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject
import java.util.HashMap

/**
 * With a non-null body, JsonObjectRequest sends a POST. The two headers come from the Feed or the
 * Suggestions fragment it is built with.
 */
class NotificationRequest : JsonObjectRequest {
    private var fragment: FeedFragment? = null
    private var suggestionsFragment: SuggestionsFragment? = null

    constructor(fragment: FeedFragment, notification: JSONObject, url: String, body: JSONObject,
                listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener)
        : super(url, body, listener, errorListener) {
        this.fragment = fragment
    }

    constructor(fragment: SuggestionsFragment, notification: JSONObject?, url: String, body: JSONObject, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) : super(url, body, listener, errorListener) {
        this.suggestionsFragment = fragment
    }

    /**
     * Returns a new map, so these two headers are the only ones sent.
     */
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {

        val headers = HashMap<String, String>()
        headers["Authorization"] = fragment?.serverKey ?: suggestionsFragment!!.serverKey
        headers["Content-Type"] = fragment?.contentType ?: suggestionsFragment!!.contentType

        return headers
    }
}

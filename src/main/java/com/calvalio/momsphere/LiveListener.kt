package com.calvalio.momsphere

import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

/**
 * Holds one lasting database listener of a row, screen or outer listener: attaching another, or
 * release, removes the one attached before, so listeners don't pile up or write into stale views.
 */
class LiveListener {
    private var query: Query? = null
    private var listener: ValueEventListener? = null

    fun attach(query: Query, listener: ValueEventListener) {
        release()
        this.query = query
        this.listener = query.addValueEventListener(listener)
    }

    fun release() {
        listener?.let { query?.removeEventListener(it) }
        query = null
        listener = null
    }
}

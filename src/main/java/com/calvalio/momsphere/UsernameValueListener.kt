/*
 * A Firebase ValueEventListener whose data and cancellation callbacks both do nothing, so any
 * event it receives is ignored.
 */
package com.calvalio.momsphere

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class UsernameValueListener(private val submitDetailsTextWatcher: SubmitDetailsTextWatcher) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {}

    override fun onCancelled(databaseError: DatabaseError) {}
}

/*
 * Sets the username field's end icon to taken or available from a snapshot of existing usernames.
 * Each child key is compared with the typed text. A name the activity rejects, or an exact match,
 * shows taken. A snapshot with no children leaves the icon unchanged.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class UsernameAvailabilityListener(val parent: SubmitDetailsTextWatcher) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        for (usernameSnapshot in dataSnapshot.children) {
            val key = usernameSnapshot.key
            if (!parent.activity.isValidUser(parent.activity.findViewById<TextInputEditText>(R.id.edt_user_name).getText().toString())) {
                parent.activity.findViewById<TextInputEditText>(R.id.edt_user_name).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_taken, 0)
                continue
            }
            if (parent.activity.findViewById<TextInputEditText>(R.id.edt_user_name).getText().toString() == key.toString()) {
                parent.activity.findViewById<TextInputEditText>(R.id.edt_user_name).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_taken, 0)
                // Stopping here keeps the taken icon from being overwritten by a later
                // non-matching key.
                break
            } else {
                parent.activity.findViewById<TextInputEditText>(R.id.edt_user_name).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_available, 0)
            }
        }
    }

    /**
     * A failed read only logs, leaving the icon as it was.
     */
    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

/*
 * Marks the username field with a taken or available icon once a snapshot arrives, comparing each
 * child key with the field's current text. A name that fails the activity's isValidUser check is
 * marked taken, whatever the data holds.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class UsernameCheckListener(private val watcher: UsernameTextWatcher) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {

        // The icon is set per child: each non-matching key sets available, while the first
        // matching key sets taken and stops the loop, so the end result is taken only on a match.
        // With no children, the icon is left unchanged.
        for (ds: DataSnapshot in dataSnapshot.children) {
            val uniqueString: String = ds.key.toString()


            if (!watcher.activity.isValidUser(watcher.activity.findViewById<TextInputEditText>(R.id.edt_user_name).text.toString())) {
                watcher.activity.findViewById<TextInputEditText>(R.id.edt_user_name).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_taken, 0)
            } else {

                if (watcher.activity.findViewById<TextInputEditText>(R.id.edt_user_name).text.toString() == uniqueString) {
                    //User exists in the database
                    watcher.activity.findViewById<TextInputEditText>(R.id.edt_user_name).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_taken, 0)

                    break
                } else {
                    //User does not exist in the database
                    watcher.activity.findViewById<TextInputEditText>(R.id.edt_user_name).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_available, 0)
                }
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

/*
 * Looks up the device token of a record's parent user. When the watched snapshot exists, its
 * parent_id names a child of the activity's myRef. That child is read once, and its device_token
 * is stored on the activity and logged. The token arrives asynchronously, so activity.device_token
 * keeps its earlier value until this second read returns.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class DeviceTokenListener(private val activity: PostCommentsActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
            // parent_id must be present as a string. The single-value read fires once and does not
            // go on watching the user record.
            activity.myRef.child(snapshot.child("parent_id")
                .getValue(String::class.java)!!)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(userSnapshot: DataSnapshot) {
                        if (userSnapshot.exists()) {
                            activity.device_token =
                                userSnapshot.child("device_token").getValue(String::class.java)
                            Log.i(
                                "d_tok",
                                "${activity.device_token}"
                            )
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        Log.e("Error", "Failed to read user", databaseError.toException())
                    }
                })
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        TODO("Not yet implemented")
    }

}

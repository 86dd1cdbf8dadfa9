/*
 * Copies "username" from a user snapshot into the list item's name, leaving the name unchanged
 * when the field is absent. It only changes the item object and does not refresh any view.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class ListItemNameListener(
    private val listdata: FrinedsListItem
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.child("username").getValue(String::class.java) != null) {
            listdata.name = dataSnapshot.child("username")
                .getValue(String::class.java).toString()
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

/*
 * Shows or hides a row's line_suggest based on a list of keys. A child whose key equals the item's
 * key_id hides it, and an empty snapshot shows it. When children exist but none match, the
 * visibility is left as it was.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class SuggestionVisibilityListener(
    private val feedItem: FrinedsListItem,
    private val customViewHolder: SuggestionsFragment.FriendsListAdaptor.CustomViewHolder
) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.exists()) {
            for (d in dataSnapshot.children) {
                val keyId = d.key
                if (keyId == feedItem.key_id) {
                    customViewHolder.line_suggest.visibility = View.GONE
                    Log.i("line_suggest", "Gone $keyId")
                }
            }
        } else {
            customViewHolder.line_suggest.visibility = View.VISIBLE
            Log.i("line_suggest", "VISIBLE ")
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}

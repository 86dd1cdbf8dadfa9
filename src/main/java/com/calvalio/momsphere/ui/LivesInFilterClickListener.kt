/*
 * Applies the "lives in" filter when its dialog button is clicked. It marks the filter menu item
 * active, closes the dialog and removes the autocomplete fragment. It then runs a one-off query
 * for users whose lives_in equals the place picked earlier, and LivesInValueListener fills the
 * list.
 */
package com.calvalio.momsphere.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.firebase.database.Query
import com.calvalio.momsphere.R

class LivesInFilterClickListener(
    val owner: SuggestionsFragment,
    val dialogView: View,
    private val alertDialog: AlertDialog,
    private val autocompleteFragment : AutocompleteSupportFragment
) : View.OnClickListener {
    override fun onClick(view: View) {

        owner.mOptionsMenu!!.getItem(1).setIcon(ContextCompat.getDrawable(dialogView.context, R.drawable.ic_filter_fill))

        alertDialog.dismiss()

        owner.childFragmentManager
            .beginTransaction()
            .remove(autocompleteFragment)
            .commit()

        // equalTo matches exactly, so stored lives_in values must use the same "locality, country"
        // text that PlaceFetchSuccessListener builds.
        val query: Query =
            owner.database.reference.child("user-iOS").orderByChild("lives_in")
                .equalTo(owner.lives_in_str.toString())
        query.addListenerForSingleValueEvent(LivesInValueListener(this))
    }
}

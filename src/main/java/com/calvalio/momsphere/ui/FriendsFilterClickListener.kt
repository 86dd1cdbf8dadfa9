package com.calvalio.momsphere.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.calvalio.momsphere.R

/**
 * Clears the nearby filter. It restores the plain filter icon, closes the dialog and the place
 * picker, then reloads every user under myRef.
 */
class FriendsFilterClickListener(val fragment: SuggestionsFragment, val dialogView: View, val alertDialog: AlertDialog, val autocompleteFragment: AutocompleteSupportFragment): View.OnClickListener  {
    override fun onClick(view: View) {
        fragment.mOptionsMenu!!.getItem(1).icon =
            ContextCompat.getDrawable(dialogView.context, R.drawable.ic_bx_filter)
        alertDialog.dismiss()
        fragment.childFragmentManager.beginTransaction().remove(autocompleteFragment)
            .commit()
        // The listener stays attached, so each later change under myRef rebuilds the list again;
        // a later clear replaces it and the view's end removes it.
        fragment.liveFilter.attach(fragment.myRef, FriendsValueEventListener(this))
    }
}

package com.calvalio.momsphere.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.calvalio.momsphere.R

/**
 * Clears the filter by showing the plain filter icon and listing every user under myRef.
 */
class MyRefFilterClickListener(
    val owner: SuggestionsFragment,
    val dialogView: View,
    private val alertDialog: AlertDialog, private val autocompleteFragment: AutocompleteSupportFragment
) :
    View.OnClickListener {
    override fun onClick(view: View) {

        owner.mOptionsMenu!!.getItem(1).setIcon(ContextCompat.getDrawable(dialogView.context, R.drawable.ic_bx_filter))

        alertDialog.dismiss()

        owner.childFragmentManager
            .beginTransaction()
            .remove(autocompleteFragment)
            .commit()

        // The listener stays registered, so the list is rebuilt on every later change
        // under myRef; a later clear replaces it and the view's end removes it.
        owner.liveFilter.attach(owner.myRef, MyRefValueListener(this))

    }

}

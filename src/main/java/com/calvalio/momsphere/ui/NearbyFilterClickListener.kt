/*
 * Applies the distance filter. It swaps the filter icon in the fragment's menu, closes the dialog
 * and removes the autocomplete fragment. It then starts a GeoFire radius query around the
 * fragment's lat_dou and lang_dou, using miles as the radius. The query's listener,
 * GeoFilterQueryListener, is added only after feedsList has been replaced by an empty list.
 */
package com.calvalio.momsphere.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.firebase.geofire.GeoLocation
import com.calvalio.momsphere.R

class NearbyFilterClickListener(val fragment: SuggestionsFragment, val dialogView: View, val alertDialog: AlertDialog, val autocompleteFragment: AutocompleteSupportFragment): View.OnClickListener  {
    // GeoFilterQueryListener's name for the fragment.
    val owner get() = fragment

    override fun onClick(view: View) {
        fragment.mOptionsMenu!!.getItem(1).icon = ContextCompat.getDrawable(dialogView.context, R.drawable.ic_filter_fill)
        alertDialog.dismiss()
        fragment.childFragmentManager.beginTransaction().remove(autocompleteFragment).commit()

        // lat_dou and lang_dou stay null until the fragment's location listener has delivered, and
        // the !! then throws.
        val geoQuery = fragment.geoFire.queryAtLocation(GeoLocation(fragment.lat_dou!!, fragment.lang_dou!!), fragment.miles)
        fragment.feedsList = ArrayList()

        geoQuery.addGeoQueryDataEventListener(GeoFilterQueryListener(this))
    }
}

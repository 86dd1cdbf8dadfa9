/*
 * Turns a place chosen in the autocomplete widget into a detail fetch through the Places client,
 * and hands the result to PlaceFetchSuccessListener or PlaceFetchFailureListener. The success
 * listener reads the owner fragment and the autocomplete widget through this object, so both stay
 * public.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener

class AutocompletePlaceListener(
    val owner: SuggestionsFragment,
    private val placesClient: PlacesClient,
    val autocompleteFragment: AutocompleteSupportFragment
) :
    PlaceSelectionListener {
    override fun onPlaceSelected(place: Place) {
        // Only ID, name and coordinates are requested, and the success handler needs the
        // coordinates for reverse geocoding.
        val placeFields = listOf(Place.Field.ID, Place.Field.NAME,Place.Field.LAT_LNG)

// Construct a request object, passing the place ID and fields array.
        val request = FetchPlaceRequest.newInstance(place.id.toString(), placeFields)


        placesClient.fetchPlace(request)
            .addOnSuccessListener(PlaceFetchSuccessListener(this))
            .addOnFailureListener(PlaceFetchFailureListener)
    }


    override fun onError(status: Status) {
        Log.i("TAG", "An error occurred: $status")
    }


}

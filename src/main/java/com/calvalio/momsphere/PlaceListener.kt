package com.calvalio.momsphere

import android.util.Log
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener

/**
 * Handles a pick from the autocomplete widget by fetching the place details.
 */
class PlaceListener(val activity: SubmitDetailsActivity, val placesClient: PlacesClient, val autocompleteFragment: AutocompleteSupportFragment) : PlaceSelectionListener {

    override fun onPlaceSelected(place: Place) {// Get info about the selected place.
        // Specify the fields to return.
        val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG)

        // Construct a request object, passing the place ID and fields list.
        val request = FetchPlaceRequest.newInstance(place.id.toString(), placeFields)

        // The result arrives asynchronously in the listeners below.
        placesClient.fetchPlace(request)
            .addOnSuccessListener(PlaceFetchedListener(this))
            .addOnFailureListener(PlaceFetchFailedListener)
    }

    /**
     * Only logs. The stored location stays unchanged.
     */
    override fun onError(status: Status) { // Log the error.
        Log.i("TAG", "An error occurred: $status")
    }
}

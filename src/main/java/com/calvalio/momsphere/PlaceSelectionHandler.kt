/*
 * Handles a place picked in the autocomplete widget. It fetches that place's ID, name and
 * coordinates through the Places client, then reverse-geocodes the coordinates to one address.
 * When an address is found, it stores the coordinates and a "locality, country" label on the
 * edit-profile activity and shows the same label in the fragment. Fetch failures that are
 * ApiExceptions are logged, and widget errors are only logged.
 */
package com.calvalio.momsphere

import android.location.Address
import android.location.Geocoder
import android.util.Log
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener
import java.io.IOException
import java.util.Locale

// Class for place selection handling
class PlaceSelectionHandler(private val activity: EditProfileActivity, private val placesClient: PlacesClient, private val autocompleteFragment: AutocompleteSupportFragment) : PlaceSelectionListener {

    override fun onPlaceSelected(place: Place) {
        // LAT_LNG must be among the requested fields, because the success handler dereferences
        // place.latLng with !! and would throw without it.
        var placeFields = listOf(Place.Field.ID, Place.Field.NAME,Place.Field.LAT_LNG)

        // Construct a request object, passing the place ID and fields array.
        val request = FetchPlaceRequest.newInstance(place.id.toString(), placeFields)
        // The fetch runs asynchronously. The activity fields change only later, inside the success
        // callback, not when this method returns.
        placesClient.fetchPlace(request)
            .addOnSuccessListener { response: FetchPlaceResponse ->
                val place = response.place

                // The default locale makes the geocoder return locality and country names in the
                // device's language.
                val geocoder = Geocoder(activity, Locale.getDefault())
                // At most one address is requested. Only the first result is used.
                // Offline, or with no geocoder service, the lookup fails or gives null: no address.
                val addresses: List<Address> = try { geocoder.getFromLocation(
                    place.latLng!!.latitude,
                    place.latLng!!.longitude,
                    1
                ) ?: emptyList() } catch (e: IOException) { emptyList() }
                // If no address is found, latitude, longitude and lives_in_str keep their earlier
                // values.
                if (addresses.size > 0) {
                    val cityName = addresses[0].locality
                    println(cityName)
                    val countryName = addresses[0].countryName
                    println(countryName)
                    activity.latitude = place.latLng!!.latitude
                    activity.longitude = place.latLng!!.longitude
                    // The stored value and the shown text use the same format, for example "Lyon,
                    // France". If locality or countryName is null, string concatenation inserts
                    // the text "null" in its place.
                    activity.lives_in_str = addresses[0].locality + ", " + addresses[0].countryName
                    autocompleteFragment.setText(addresses[0].locality + ", " + addresses[0].countryName)
                }


            }.addOnFailureListener { exception: Exception ->
                if (exception is ApiException) {
                    // Only ApiException failures reach this branch. Any other exception type
                    // passes through the listener with no effect.
                    Log.e("TAG", "Place not found: " + exception.message)
                    val statusCode = exception.statusCode
                    TODO("Handle error with given status code")
                }
            }

    }

    override fun onError(status: Status) {
        // The widget error is only logged, so the activity's location fields keep whatever they
        // held before.
        Log.i("TAG", "An error occurred: $status")
    }

}

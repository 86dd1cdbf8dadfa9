package com.calvalio.momsphere

import android.location.Address
import android.location.Geocoder
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import java.io.IOException
import java.util.Locale

/**
 * Runs when the place lookup succeeds. It stores the coordinates and the "city, country" text on
 * the activity.
 */
class PlaceFetchedListener(val parent: PlaceListener) : OnSuccessListener<FetchPlaceResponse> {

        override fun onSuccess(response: FetchPlaceResponse) {
            val place = response.place
            val geocoder = Geocoder(parent.activity, Locale.getDefault())
            // Asks for at most one address for the picked coordinates.
            // Offline, or with no geocoder service, the lookup fails or gives null: no address.
            val addresses: List<Address> = try { geocoder.getFromLocation(place.latLng!!.latitude, place.latLng!!.longitude, 1) ?: emptyList() }
                catch (e: IOException) { emptyList() }
            // With no address, the coordinates and lives_in_str keep their earlier values.
            if (addresses.size > 0) {
                val city = addresses[0].locality
                println(city)
                val countryName = addresses[0].countryName
                println(countryName)
                parent.activity.latitude = place.latLng!!.latitude
                parent.activity.longitude = place.latLng!!.longitude
                // A null locality or country becomes the text "null" through toString.
                parent.activity.lives_in_str = addresses[0].locality.toString() + ", " + addresses[0].countryName.toString()
                // Show the selected location in the search field
                parent.autocompleteFragment.setText(addresses[0].locality.toString() + ", " + addresses[0].countryName.toString())
            }
        }
    }

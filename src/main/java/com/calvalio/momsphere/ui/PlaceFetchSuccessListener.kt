/*
 * Reverse-geocodes the fetched place's coordinates to a single address. It stores the coordinates
 * and a "locality, country" label on the owner fragment and shows that label in the autocomplete
 * widget. LivesInFilterClickListener later matches this label against lives_in.
 */
package com.calvalio.momsphere.ui

import android.location.Address
import android.location.Geocoder
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import java.util.Locale

class PlaceFetchSuccessListener(private val listener : AutocompletePlaceListener) : OnSuccessListener<FetchPlaceResponse> {
    override fun onSuccess(response: FetchPlaceResponse) {
        val place = response.place
        val geocoder = Geocoder(listener.owner.requireContext(), Locale.getDefault())

        val addresses: MutableList<Address>? = geocoder.getFromLocation(
            place.latLng!!.latitude,
            place.latLng!!.longitude,
            1
        )
        // If no address is found, nothing is stored and the owner keeps its previous place. For
        // example, an address in Lyon gives the label "Lyon, France".
        if (addresses!!.size > 0) {
            var city = addresses[0].locality
            System.out.println(city)
            var country = addresses[0].countryName
            System.out.println(country)

            listener.owner.latitude = place.latLng!!.latitude
            listener.owner.longitude = place.latLng!!.longitude

            listener.owner.lives_in_str = addresses[0].locality + ", " + addresses[0].countryName

            listener.autocompleteFragment.setText(addresses[0].locality + ", " + addresses[0].countryName)

        }
    }

}

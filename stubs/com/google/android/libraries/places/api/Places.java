// Stand-in for Google Places SDK's Places: the client finds places by name with android.location.Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.List;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static PlacesClient createClient(Context context) {
        if (apiKey == null) throw new IllegalStateException("Places must be initialized first.");
        return new GeocoderClient(context.getApplicationContext());
    }

    /** A place id is the place's name; its place is the Geocoder's first address for it. */
    private static final class GeocoderClient implements PlacesClient {
        private static final int NOT_FOUND = 9012;
        private final Context context;

        GeocoderClient(Context context) {
            this.context = context;
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            TaskCompletionSource<FetchPlaceResponse> result = new TaskCompletionSource<>();
            // Unlike the Places SDK, which looks the id up online, the id is geocoded as free text
            // by the Android Geocoder; this listener overload exists only from API level 33.
            new Geocoder(context).getFromLocationName(request.getPlaceId(), 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answer(result, request, addresses);
                }

                @Override
                public void onError(String message) {
                    result.trySetException(new ApiException(new Status(NOT_FOUND, message)));
                }
            });
            return result.getTask();
        }

        private static void answer(TaskCompletionSource<FetchPlaceResponse> result, FetchPlaceRequest request, List<Address> addresses) {
            if (addresses == null || addresses.isEmpty() || !addresses.get(0).hasLatitude() || !addresses.get(0).hasLongitude()) {
                result.trySetException(new ApiException(new Status(NOT_FOUND, "No place found for " + request.getPlaceId())));
                return;
            }
            Address a = addresses.get(0);
            List<Place.Field> fields = request.getPlaceFields();
            Place.Builder place = Place.builder();
            if (fields.contains(Place.Field.ID)) place.setId(request.getPlaceId());
            // The name is the text asked for, not the name of the geocoded address.
            if (fields.contains(Place.Field.NAME)) place.setName(request.getPlaceId());
            if (fields.contains(Place.Field.LAT_LNG)) place.setLatLng(new LatLng(a.getLatitude(), a.getLongitude()));
            result.trySetResult(FetchPlaceResponse.newInstance(place.build()));
        }
    }
}

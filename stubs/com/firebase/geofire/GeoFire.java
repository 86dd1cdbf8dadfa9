// Stand-in for GeoFire (com.firebase:geofire-android; the served 2.1.1 lacks GeoQueryDataEventListener): locations kept under a database reference.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeoFire {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    final DatabaseReference ref;

    public GeoFire(DatabaseReference ref) {
        this.ref = ref;
    }

    /** Stores the location under ref/key as GeoFire does: "g" its geohash, "l" [latitude, longitude]. */
    public void setLocation(String key, GeoLocation location) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("g", geohash(location.latitude, location.longitude, 10));
        value.put("l", Arrays.asList(location.latitude, location.longitude));
        // Writes the value without a priority, unlike GeoFire, which also sets the geohash as the
        // node's priority so its queries can use it.
        ref.child(key).setValue(value);
    }

    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(this, center, radius);
    }

    static String geohash(double latitude, double longitude, int precision) {
        double[] lat = {-90, 90}, lng = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bits = 0, ch = 0;
        while (hash.length() < precision) {
            double[] range = even ? lng : lat;
            double value = even ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            even = !even;
            if (++bits == 5) {
                hash.append(BASE32.charAt(ch));
                bits = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}

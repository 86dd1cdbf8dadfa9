// Stand-in for GeoFire's GeoQuery: follows the locations and reports the keys within radius km of the center.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Unlike GeoFire, which watches geohash ranges of the ref ordered by "g", each added listener here
 * holds its own value listener on the whole ref, so every change rereads all locations and
 * recomputes the keys within the radius.
 */
public class GeoQuery {
    private static final double EARTH_RADIUS_KM = 6371.0;
    private final GeoFire geoFire;
    private final GeoLocation center;
    private final double radius;
    private final List<ValueEventListener> followers = new ArrayList<>();

    GeoQuery(GeoFire geoFire, GeoLocation center, double radius) {
        this.geoFire = geoFire;
        this.center = center;
        this.radius = radius;
    }

    public void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        follow(new GeoQueryDataEventListener() {
            @Override
            public void onDataEntered(DataSnapshot dataSnapshot, GeoLocation location) {
                listener.onKeyEntered(dataSnapshot.getKey(), location);
            }

            @Override
            public void onDataExited(DataSnapshot dataSnapshot) {
                listener.onKeyExited(dataSnapshot.getKey());
            }

            @Override
            public void onDataMoved(DataSnapshot dataSnapshot, GeoLocation location) {
                listener.onKeyMoved(dataSnapshot.getKey(), location);
            }

            @Override
            public void onDataChanged(DataSnapshot dataSnapshot, GeoLocation location) {
            }

            @Override
            public void onGeoQueryReady() {
                listener.onGeoQueryReady();
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                listener.onGeoQueryError(error);
            }
        });
    }

    public void addGeoQueryDataEventListener(GeoQueryDataEventListener listener) {
        follow(listener);
    }

    public void removeAllListeners() {
        for (ValueEventListener follower : followers) geoFire.ref.removeEventListener(follower);
        followers.clear();
    }

    /**
     * Unlike GeoFire, which throws IllegalArgumentException when the same listener is added twice,
     * this stub follows it again and reports each event twice.
     */
    private void follow(final GeoQueryDataEventListener listener) {
        followers.add(geoFire.ref.addValueEventListener(new ValueEventListener() {
            private Map<String, DataSnapshot> inside = new HashMap<>();
            private boolean ready;

            @Override
            public void onDataChange(DataSnapshot all) {
                Map<String, DataSnapshot> now = new LinkedHashMap<>();
                for (DataSnapshot child : all.getChildren()) {
                    GeoLocation location = locationOf(child);
                    if (location != null && distance(center, location) <= radius) now.put(child.getKey(), child);
                }
                List<String> gone = new ArrayList<>(inside.keySet());
                gone.removeAll(now.keySet());
                for (String key : gone) listener.onDataExited(all.child(key));
                for (DataSnapshot child : now.values()) {
                    DataSnapshot before = inside.get(child.getKey());
                    GeoLocation location = locationOf(child);
                    if (before == null) {
                        listener.onDataEntered(child, location);
                    } else if (!location.equals(locationOf(before))) {
                        listener.onDataMoved(child, location);
                        listener.onDataChanged(child, location);
                    } else if (!Objects.equals(child.getValue(), before.getValue())) {
                        listener.onDataChanged(child, location);
                    }
                }
                inside = now;
                if (!ready) {
                    ready = true;
                    listener.onGeoQueryReady();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                listener.onGeoQueryError(error);
            }
        }));
    }

    private static GeoLocation locationOf(DataSnapshot snapshot) {
        Object lat = snapshot.child("l").child("0").getValue();
        Object lng = snapshot.child("l").child("1").getValue();
        if (!(lat instanceof Number) || !(lng instanceof Number)) return null;
        return new GeoLocation(((Number) lat).doubleValue(), ((Number) lng).doubleValue());
    }

    /** Great-circle (haversine) distance in km. */
    static double distance(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}

// Stand-in for Google Play services, a host app and map renderer that is not here: only the members the app calls.
package com.google.android.gms.location;

public class LocationRequest {
    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}

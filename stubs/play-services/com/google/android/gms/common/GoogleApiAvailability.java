// Stand-in for Google Play services, a host app and map renderer that is not here: only the members the app calls.
package com.google.android.gms.common;

import android.content.Context;

/** The availability check: the stand-in services are always there. */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

/*
 * Small checks and builders around location tracking: whether Play services are usable, whether
 * fine location is granted, whether a location provider is on, a one-button dialog that calls back
 * on its button, and the location request settings. Each method keeps no state and takes the
 * context it needs.
 */
package fenmetec.rajendra.live.driver_online.helper;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;

import fenmetec.rajendra.live.driver_online.interfaces.IPositiveNegativeListener;

public class UiHelper {

    public boolean isPlayServicesAvailable(Context context) {
        // Any status but SUCCESS, such as an update being required, answers false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public boolean isHaveLocationPermission(Context context) {
        // Only fine location is checked; a grant of coarse location alone answers false.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Answers true when location is switched on: the GPS or the network provider. */
    public boolean isLocationProviderEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void showPositiveDialogWithListener(Context context, String title, String content,
                                               final IPositiveNegativeListener positiveNegativeListener,
                                               String positiveText, boolean cancelable) {
        // There is no negative button, so with cancelable false the only way out is the positive
        // one, which calls onPositive.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positiveNegativeListener.onPositive();
                    }
                })
                .show();
    }

    public LocationRequest getLocationRequest() {
        // Asks for updates about every 3000 milliseconds; the priority stays at the library's
        // default.
        return LocationRequest.create().setInterval(3000);
    }
}

/*
 * Builds map objects: a camera move that centres on a point at zoom 16, and default pins, azure
 * for rigs and red for the own position. Callers add the options to a map themselves.
 */
package fenmetec.rajendra.live.driver_online.helper

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMapHelper {

    /**
     * newLatLngZoom moves and zooms in one update, so the camera ends at 16 whatever the zoom
     * before.
     */
    fun buildCameraUpdate(latLng: LatLng): CameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL)

    /** A rig on the map. */
    fun getDriverMarkerOptions(position: LatLng): MarkerOptions =
        MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))

    /** This driver's own position on the tracking map. */
    fun getOwnMarkerOptions(position: LatLng): MarkerOptions =
        MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))

    companion object {
        private const val ZOOM_LEVEL = 16f
    }
}

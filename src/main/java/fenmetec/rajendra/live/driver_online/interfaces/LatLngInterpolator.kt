/*
 * Maps a fraction from 0 to 1 to a point between a and b, for per-frame marker animation.
 */
package fenmetec.rajendra.live.driver_online.interfaces

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil

interface LatLngInterpolator {
    fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

    /** Moves along the great circle between the two points. */
    class Spherical : LatLngInterpolator {
        /**
         * Fraction 0 gives a, 1 gives b.
         */
        override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng =
            SphericalUtil.interpolate(a, b, fraction.toDouble())
    }
}

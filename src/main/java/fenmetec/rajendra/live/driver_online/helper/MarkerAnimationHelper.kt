/*
 * Slides a marker from where it stands to a new point over two seconds, easing in and out.
 */
package fenmetec.rajendra.live.driver_online.helper

import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import fenmetec.rajendra.live.driver_online.interfaces.LatLngInterpolator

object MarkerAnimationHelper {

    fun animateMarkerToGB(marker: Marker, finalPosition: LatLng, latLngInterpolator: LatLngInterpolator) {
        // Captured before the animator starts, so every frame interpolates from this fixed start
        // rather than from the marker's moving position.
        val startPosition = marker.position
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 2000
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener {
            marker.position = latLngInterpolator.interpolate(it.animatedFraction, startPosition, finalPosition)
        }
        animator.start()
    }
}

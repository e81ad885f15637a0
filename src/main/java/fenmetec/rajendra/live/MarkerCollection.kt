package fenmetec.rajendra.live

import com.google.android.gms.maps.model.Marker

/** The markers on the map, found by their tag (the driver id). */
object MarkerCollection {

    private val markers: MutableList<Marker> = ArrayList()

    fun insertMarker(marker: Marker) {
        markers.add(marker)
    }

    fun getMarker(driverId: String): Marker? = markers.firstOrNull { it.tag == driverId }

    fun removeMarker(driverId: String) {
        val marker = getMarker(driverId) ?: return
        marker.remove()
        markers.remove(marker)
    }

    fun clearMarkers() {
        markers.forEach { it.remove() }
        markers.clear()
    }

    /** The markers tagged with a driver id; the own-position marker carries no tag. */
    fun driverMarkers(): List<Marker> = markers.filter { it.tag != null }
}

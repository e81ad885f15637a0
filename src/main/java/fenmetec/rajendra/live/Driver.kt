/*
 * Holds one driver's id and position. Each setter returns the same instance so calls can be
 * chained, and updateDriver moves both coordinates in one call.
 */
package fenmetec.rajendra.live

class Driver {
    var lat: Double = 0.toDouble()
    var lng: Double = 0.toDouble()
    var driverId: String = ""

    fun setLat(lat: Double): Driver {
        this.lat = lat
        return this
    }

    fun setLng(lng: Double): Driver {
        this.lng = lng
        return this
    }

    fun setDriverId(driverId: String): Driver {
        this.driverId = driverId
        return this
    }

    fun updateDriver(lat: Double, lng: Double) {
        this.lat = lat
        this.lng = lng
    }
}

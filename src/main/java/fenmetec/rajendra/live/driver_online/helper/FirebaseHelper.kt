/*
 * The database reference is built once from the constructor's id, so one helper only ever touches
 * one driver's node.
 */
package fenmetec.rajendra.live.driver_online.helper

import com.google.firebase.database.FirebaseDatabase
import fenmetec.rajendra.live.Driver

/** Keeps this driver's entry under online_drivers/<driverId>. */
class FirebaseHelper(private val driverId: String) {

    private val onlineDriverDatabaseReference =
        FirebaseDatabase.getInstance().reference.child(ONLINE_DRIVERS).child(driverId)

    fun updateDriver(driver: Driver) {
        // setValue replaces the whole node, not single fields, with the value
        // setDriverId(driverId) returns.
        onlineDriverDatabaseReference.setValue(driver.setDriverId(driverId))
    }

    fun deleteDriver() {
        onlineDriverDatabaseReference.removeValue()
    }

    companion object {
        private const val ONLINE_DRIVERS = "online_drivers"
    }
}

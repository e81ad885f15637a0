/*
 * Callbacks receiving a Driver when an online entry appears, changes or disappears.
 */
package fenmetec.rajendra.live.driver_online.interfaces

import fenmetec.rajendra.live.Driver

interface FirebaseDriverListener {
    fun onDriverAdded(driver: Driver)

    fun onDriverRemoved(driver: Driver)

    fun onDriverUpdated(driver: Driver)
}

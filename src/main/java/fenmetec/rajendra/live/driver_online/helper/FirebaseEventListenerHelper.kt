/*
 * Bridges database child events to a FirebaseDriverListener: each added, changed or removed child
 * snapshot is mapped to a Driver with getValue and passed to the matching callback.
 */
package fenmetec.rajendra.live.driver_online.helper

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import fenmetec.rajendra.live.Driver
import fenmetec.rajendra.live.driver_online.interfaces.FirebaseDriverListener

/** Turns child events under online_drivers into driver added / updated / removed calls. */
class FirebaseEventListenerHelper(private val firebaseDriverListener: FirebaseDriverListener) : ChildEventListener {

    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
        firebaseDriverListener.onDriverAdded(snapshot.getValue(Driver::class.java))
    }

    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
        firebaseDriverListener.onDriverUpdated(snapshot.getValue(Driver::class.java))
    }

    override fun onChildRemoved(snapshot: DataSnapshot) {
        // For a removal the snapshot holds the child as it was before deletion, so the Driver
        // still carries its last stored fields.
        firebaseDriverListener.onDriverRemoved(snapshot.getValue(Driver::class.java))
    }
}

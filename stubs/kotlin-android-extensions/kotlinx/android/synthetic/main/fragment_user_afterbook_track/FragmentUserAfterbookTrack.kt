// Stand-in for the accessor that the Kotlin Android Extensions plugin would generate for
// fragment_user_afterbook_track.xml (the plugin is retired): the one view the code reads.
package kotlinx.android.synthetic.main.fragment_user_afterbook_track

import android.support.v4.app.Fragment
import android.widget.TextView
import fenmetec.rajendra.live.R

val Fragment.totalOnlineDrivers: TextView
    get() = view!!.findViewById<TextView>(R.id.totalOnlineDrivers)

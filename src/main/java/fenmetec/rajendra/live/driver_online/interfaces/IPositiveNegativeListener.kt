/*
 * A single callback run when the dialog's positive button is tapped.
 */
package fenmetec.rajendra.live.driver_online.interfaces

interface IPositiveNegativeListener {
    fun onPositive()
}

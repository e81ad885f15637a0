/*
 * Shows a map that centres once on the device's first location fix and keeps one marker per online
 * driver, following the online_drivers database node. onCreateView builds the location callback,
 * client, request and FirebaseEventListenerHelper. The map-ready callback, which runs later,
 * starts location updates and attaches the listener, so both find a ready map. Driver events add,
 * move or remove markers in the shared MarkerCollection, and the count label is rebuilt from it
 * after each add or removal. onDestroyView detaches the listener, stops updates and clears
 * MarkerCollection.
 */
package fenmetec.rajendra.live

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.FirebaseDatabase

import fenmetec.rajendra.live.driver_online.helper.FirebaseEventListenerHelper
import fenmetec.rajendra.live.driver_online.helper.GoogleMapHelper
import fenmetec.rajendra.live.driver_online.helper.MarkerAnimationHelper
import fenmetec.rajendra.live.driver_online.helper.UiHelper
import fenmetec.rajendra.live.driver_online.interfaces.FirebaseDriverListener
import fenmetec.rajendra.live.driver_online.interfaces.IPositiveNegativeListener
import fenmetec.rajendra.live.driver_online.interfaces.LatLngInterpolator

/**
 * Implements FirebaseDriverListener so the FirebaseEventListenerHelper built with this fragment
 * can call its onDriver methods.
 */
class FragmentRIG : Fragment(), FirebaseDriverListener {


    private val uiHelper = UiHelper()

    private val googleMapHelper = GoogleMapHelper()

    /**
     * Stays true until the first usable fix arrives. After that, fixes are only logged and no
     * longer move the camera or add a marker.
     */
    private var locationFlag = true
    private var userlat: Double = 21.244
    private var userlong: Double = 81.65

    private lateinit var locationProviderClient: FusedLocationProviderClient

    private lateinit var locationRequest: LocationRequest

    /**
     * Built by createLocationCallback. The same instance is passed to requestLocationUpdates and
     * to removeLocationUpdates, so the removal matches the registration.
     */
    private lateinit var locationCallback: LocationCallback

    private lateinit var googleMap: GoogleMap

    /**
     * Child events under this node are watched through driverEventListener until onDestroyView
     * removes it.
     */
    private val databaseReference = FirebaseDatabase.getInstance().reference
        .child(ONLINE_DRIVERS)

    private lateinit var driverEventListener: FirebaseEventListenerHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_rig, container, false)
        val supportMapFragment =
            childFragmentManager.findFragmentById(R.id.supportMap) as SupportMapFragment

        // googleMap is lateinit and assigned only here. animateCamera and the driver callbacks
        // must not run before the map is ready, so the location updates and the driver listener
        // start here.
        supportMapFragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                googleMap = map
                // Without Play services no location updates are requested, but the driver listener
                // below is still attached.
                if (uiHelper.isPlayServicesAvailable(requireContext())) {
                    requestLocationUpdate()
                }
                databaseReference.addChildEventListener(driverEventListener)
            }


        })
        createLocationCallback()

        // Both values are read by requestLocationUpdate, so they must be set first.
        locationProviderClient = LocationServices.getFusedLocationProviderClient(requireContext())
        locationRequest = uiHelper.getLocationRequest()

        // The helper is given this fragment, so child events under online_drivers arrive as the
        // onDriverAdded, onDriverUpdated and onDriverRemoved calls below.
        driverEventListener = FirebaseEventListenerHelper(this)

        val aboutRigLayout = view.findViewById<LinearLayout>(R.id.aboutriglayout)
        val offersLayout = view.findViewById<LinearLayout>(R.id.offers_layout1)

        aboutRigLayout.setOnClickListener {
            val i = Intent(activity, AboutRigsActivity::class.java)
            i.putExtra("page", "afteruserbook")
            i.putExtra("title", "Track Booking")
            startActivity(i)
        }
        offersLayout.setOnClickListener {
            val i = Intent(activity, OfferUserSreen::class.java)
            i.putExtra("page", "afteruserbook")
            i.putExtra("title", "Track Booking")
            startActivity(i)
        }
        return view
    }

    /**
     * Without permission, this method starts the system request and returns, and a grant later
     * calls it again. A disabled location provider only shows a dialog whose positive button opens
     * location settings, and updates are registered in either case. Looper.myLooper() delivers
     * fixes on the calling thread's looper.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationUpdate() {
        if (!uiHelper.isHaveLocationPermission(requireContext())) {
            ActivityCompat.requestPermissions(
                requireContext() as Activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
            )
            return
        }
        if (!uiHelper.isLocationProviderEnabled(requireContext())) {
            uiHelper.showPositiveDialogWithListener(
                requireContext(),
                resources.getString(R.string.need_location),
                resources.getString(R.string.location_content), object : IPositiveNegativeListener {
                    override fun onPositive() {
                        startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                }, "Turn On", false
            )
        }
        locationProviderClient.requestLocationUpdates(
            locationRequest, locationCallback,
            Looper.myLooper()
        )
    }

    /**
     * Stores a callback that logs each fix and passes only the first one that carries a location
     * to animateCamera.
     */
    private fun createLocationCallback() {

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)

                if (locationResult == null)
                    throw NullPointerException()

                // A result without a last location returns here and leaves locationFlag set, so a
                // later fix can still count as the first.
                if (locationResult.lastLocation == null)
                    return

                val latLng =
                    LatLng(locationResult.lastLocation!!.latitude, locationResult.lastLocation!!.longitude)

                Log.e("Location", "${latLng.latitude} , ${latLng.longitude}")
                // Only the first fix moves the camera
                if (locationFlag) {
                    locationFlag = false
                    animateCamera(latLng)
                }

            }

        }
    }

    /**
     * Runs once, from the first fix. It animates to the helper's camera update over 2 milliseconds
     * and hides the built-in my-location layer. It enables zoom controls and all gestures, adds a
     * driver-style marker at the fix and stores it in MarkerCollection, then animates to the fix
     * at zoom level 7.
     */
    @SuppressLint("MissingPermission")
    private fun animateCamera(latLng: LatLng) {
        val cameraUpdate = googleMapHelper.buildCameraUpdate(latLng)

        googleMap.animateCamera(cameraUpdate, 2, null)

        googleMap.run {
            isMyLocationEnabled = false

            uiSettings.isZoomControlsEnabled = true
            uiSettings.isZoomGesturesEnabled = true
            uiSettings.isAllGesturesEnabled = true

            val markerOptions =
                googleMapHelper.getDriverMarkerOptions(latLng)
            val marker = this.addMarker(markerOptions)
            marker.let {
                MarkerCollection.insertMarker(it)
            }

            animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    latLng, 7.0f
                )
            )
        }
    }

    /**
     * Only the location request code is handled. A denial or an empty result does nothing, and a
     * grant calls requestLocationUpdate again, which now passes its permission check.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION -> {

                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isEmpty() || grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                    // If user interaction was interrupted, the permission request
                    // is cancelled and you receive empty arrays.
                } else  if ((grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    requestLocationUpdate()
                }
            }

            else -> {
                // Ignore all other requests.
            }
        }
    }

    /**
     * Adds a marker for every added driver and tags it with the driverId. That same id is what
     * onDriverRemoved and onDriverUpdated later pass to MarkerCollection. view!! throws if this
     * runs while the fragment has no view.
     */
    override fun onDriverAdded(driver: Driver) {
Toast.makeText(activity,"error occured",Toast.LENGTH_LONG).show()
        val markerOptions = googleMapHelper.getDriverMarkerOptions(LatLng(driver.lat,driver.lng))
        val marker = this.googleMap.addMarker(markerOptions)
        marker.tag = driver.driverId
        MarkerCollection.insertMarker(marker)

        view!!.findViewById<TextView>(R.id.totalOnlineDrivers).let {
            // With three drivers, the text is the string resource, a space, then 3.
            it.text = resources.getString(R.string.total_online_drivers) + " " + MarkerCollection.driverMarkers().size
        }
    }

    /**
     * Removes the driver's marker by id and rebuilds the label from what MarkerCollection still
     * holds. With two markers left, the label ends in 2.
     */
    override fun onDriverRemoved(driver: Driver) {
        MarkerCollection.removeMarker(driver.driverId)

        view!!.findViewById<TextView>(R.id.totalOnlineDrivers).let {
            it.text = resources.getString(R.string.total_online_drivers) + " " + MarkerCollection.driverMarkers().size
        }
    }

    /**
     * Looks up the stored marker by driverId and animates it to the new position with spherical
     * interpolation. An id with no stored marker throws NullPointerException.
     */
    override fun onDriverUpdated(driver: Driver) {
        val marker = MarkerCollection.getMarker(driver.driverId)
            ?: throw NullPointerException()

        MarkerAnimationHelper.animateMarkerToGB(
            marker, LatLng(driver.lat,driver.lng),
            LatLngInterpolator.Spherical()
        )
    }

    /**
     * Detaches the database listener and stops location updates so their callbacks no longer reach
     * this view's map. It then clears the shared MarkerCollection before another view fills it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        databaseReference.removeEventListener(driverEventListener)
        locationProviderClient.removeLocationUpdates(locationCallback)
        MarkerCollection.clearMarkers()
    }

    /**
     * The permission code only has to match between requestPermissions and
     * onRequestPermissionsResult. ONLINE_DRIVERS names the database child whose events are
     * watched.
     */
    companion object {
        private const val MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 6161
        private const val ONLINE_DRIVERS = "online_drivers"
    }

}

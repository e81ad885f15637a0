/*
 * Shows a driver's position on a map, reports it while the driver is on duty, and lets the driver
 * switch between on and off duty. onCreateView inflates the layout, builds the location callback
 * and client, loads rating and bookings from the server, and wires the duty switch. Once the map
 * is ready, requestLocationUpdate registers the callback. Each fix then updates the stored
 * coordinates, moves the camera on the first fix, pushes the position to FirebaseHelper while on
 * duty, and places or animates the marker. onDestroyView unregisters the callback.
 */
package fenmetec.rajendra.live.driver_online

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.widget.SwitchCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import fenmetec.rajendra.live.MainActivity
import fenmetec.rajendra.live.RequestUrl
import fenmetec.rajendra.live.R
import fenmetec.rajendra.live.driver_online.helper.FirebaseHelper
import fenmetec.rajendra.live.driver_online.helper.GoogleMapHelper
import fenmetec.rajendra.live.driver_online.helper.MarkerAnimationHelper
import fenmetec.rajendra.live.driver_online.helper.UiHelper
import fenmetec.rajendra.live.driver_online.interfaces.IPositiveNegativeListener
import fenmetec.rajendra.live.driver_online.interfaces.LatLngInterpolator
import fenmetec.rajendra.live.Driver

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

import java.util.HashMap

import org.json.JSONArray
import org.json.JSONException

class FragmentDriverOnline : Fragment() {

    /**
     * Assigned only in onMapReady. Marker and camera code reach it only through location updates,
     * which are registered after the map is ready.
     */
    private lateinit var googleMap: GoogleMap
    private lateinit var locationProviderClient: FusedLocationProviderClient
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationCallback: LocationCallback

    /**
     * Null until the first fix creates the marker; later fixes animate this same marker.
     */
    private var currentPositionMarker: Marker? = null
    /**
     * True until the first fix arrives, so the camera animates to the driver only once.
     */
    private var locationFlag = true
    /**
     * Starts true, so each new view shows ON DUTY. It gates Firebase position updates and is the
     * status sent by changeStatus.
     */
    private var driverOnlineFlag = true

    // this is the helper object, google map object and all
    private val googleMapHelper = GoogleMapHelper()
    /**
     * The session user id is read when the fragment object is constructed, so MainActivity.session
     * must already hold it.
     */
    private val firebaseHelper = FirebaseHelper(MainActivity.session.userId)
    private val markerAnimationHelper = MarkerAnimationHelper
    private val uiHelper = UiHelper()

    private var rating: String = ""
    private var bookings: String = ""
    /**
     * Start as fixed coordinate strings and are overwritten by every fix. The bookings request
     * sends whatever values they hold when its parameters are built.
     */
    var userlat = "21.24"
    var userlong = "81.65"

    companion object {
        private const val ONLINE_DRIVERS = "online_drivers"

        /**
         * Lets onRequestPermissionsResult recognise the answer to the location permission prompt.
         */
        private const val MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 6161
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_rig, container, false)

        // The map is a child fragment of this layout; the cast fails if R.id.supportMap is not a
        // SupportMapFragment.
        val mapFragment =
            childFragmentManager.findFragmentById(R.id.supportMap) as SupportMapFragment
        mapFragment.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap?) {
                // with this we specify what we wanna do with this map object
                googleMap = map!!
                // Fixes draw on the map, so the updates start once it is here.
                if (uiHelper.isPlayServicesAvailable(requireContext())) {
                    // When Play Services are unavailable, updates are never registered, and the
                    // marker and camera stay untouched.
                    requestLocationUpdate()

                }
            }

        })

        // requestLocationUpdate reads these lateinit fields, so they must be set before the map
        // callback or a permission result calls it.
        createLocationCallback()
        locationProviderClient = LocationServices.getFusedLocationProviderClient(requireContext())
        locationRequest = uiHelper.locationRequest
        val driverStatusTv = view.findViewById<TextView>(R.id.driverStatusTextView)
        // The else branch removes the driver's Firebase entry whenever the view starts off duty.
        if (driverOnlineFlag) {
            driverStatusTv.text = "ON DUTY"
        } else {
            driverStatusTv.text = "OFF DUTY"
            firebaseHelper.deleteDriver()
        }

        loadBookingsAndRating(view)

        val driverStatusSwitch =
            view.findViewById<SwitchCompat>(R.id.driverStatusSwitch)
        // The flag is set first because changeStatus reads it both when building the request and
        // when handling the reply. Going off duty posts the status and also deletes the Firebase
        // entry.
        driverStatusSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            driverOnlineFlag = isChecked
            if (driverOnlineFlag) {
                driverStatusTv.text = "ON DUTY"
                changeStatus()
            } else {
                changeStatus()
                driverStatusTv.text = "OFF DUTY"
                firebaseHelper.deleteDriver()
            }
        }
        return view
    }

    /**
     * Posts the user id and current coordinates, then fills the rating and new-bookings labels
     * from the first object of the JSON array reply.
     */
    private fun loadBookingsAndRating(view: View) {
        val stringRequest = object : StringRequest(
            Method.POST,
            RequestUrl.bookingsandrating,
            Response.Listener { s ->
                try {
                    Log.d("register_response", s)
                    val obj = JSONArray(s)
                    // An empty array makes getJSONObject(0) throw JSONException, which is caught
                    // below and leaves the labels unchanged.
                    val userJson = obj.getJSONObject(0)

                    val userMap: HashMap<String, String> = HashMap()

                    val ratings = userJson.getString("rating")
                    // The values pass through a map under the keys driver_id and online_status,
                    // and are read straight back to build the label text.
                    userMap["driver_id"] = ratings
                    val book = userJson.getString("totalbookings")
                    userMap["online_status"] = book

                    rating = "RATING: ${userMap["driver_id"]}"
                    bookings = "NEW BOOKINGS: ${userMap["online_status"]}"
                    view.findViewById<TextView>(R.id.ratings).text = rating
                    view.findViewById<TextView>(R.id.newbookings).text = bookings
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error -> Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show() }) {

            override fun getParams(): MutableMap<String, String> {
                //Adding the parameters to the request
                val params = HashMap<String, String>()
                params["user_id"] = MainActivity.session.userId
                params["userlat"] = userlat
                params["userlong"] = userlong
                return params
            }
        }

// Adding request to the queue
        Volley.newRequestQueue(activity).add(stringRequest)
    }

    /**
     * Posts the current duty flag. The toast text is picked from the flag's value when the reply
     * arrives, and any reply without the substring success counts as an error.
     */
    private fun changeStatus() {
        val stringRequest = object : StringRequest(
            Method.POST,
            RequestUrl.change_status,
            Response.Listener { s ->
                Log.d("register_response", s)
                if (s.contains("success")) {
                    if (driverOnlineFlag == true) {
                        Toast.makeText(activity, "You're online now", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(activity, "You're offline now", Toast.LENGTH_LONG).show()
                    }

                } else
                    Toast.makeText(activity, "Error occured", Toast.LENGTH_LONG).show()

            },
            Response.ErrorListener { error -> Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show() }) {

            override fun getParams(): MutableMap<String, String> {
                //Adding the parameters to the request
                val params = HashMap<String, String>()
                params["user_id"] = MainActivity.session.userId
                // Sent as the string true or false.
                params["status"] = driverOnlineFlag.toString()
                return params
            }
        }

// Adding request to the queue
        Volley.newRequestQueue(activity).add(stringRequest)
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdate() {
        // Without fine location permission it asks for it and stops. A granted result re-enters
        // this method through onRequestPermissionsResult.
        if (!uiHelper.isHaveLocationPermission(requireContext())) {
            ActivityCompat.requestPermissions(
                (requireContext() as Activity),
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION
            )
            return
        }
        // to get the current location, if the gps is off then on that
        if (!uiHelper.isLocationProviderEnabled(requireContext())) {
            uiHelper.showPositiveDialogWithListener(requireContext(),
                resources.getString(R.string.need_location),
                resources.getString(R.string.location_content), object : IPositiveNegativeListener {
                    override fun onPositive() {
                        // you should need to show the other screen where the user can on the location from setting which is a system setting
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }

                }
                , "Turn On", false)
        }
        // Callbacks run on the calling thread's looper, which here is the main thread, so the map
        // and marker can be touched directly.
        locationProviderClient
            .requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.myLooper()
            )
    }

    private fun createLocationCallback() {

        // this will continuously watch for the changes in the location
        locationCallback = object : LocationCallback() {

            override fun onLocationResult(locationResult: LocationResult?) {
                super.onLocationResult(locationResult)
                // A null result throws here; a result with no last location is ignored.
                if (locationResult!!.lastLocation == null) return

                val latLng = LatLng(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude)
                Log.e("Location", "${latLng.latitude} , ${latLng.longitude}")
                userlat = latLng.latitude.toString()
                userlong = latLng.longitude.toString()
                if (locationFlag) {
                    locationFlag = false
                    animateCamera(latLng)
                }

                // Off duty, the marker still moves locally, but Firebase is not updated.
                if (driverOnlineFlag) {
                    firebaseHelper.updateDriver(Driver().setLat(latLng.latitude).setLng(latLng.longitude))
                }
                showOrAnimateMarker(latLng)
            }
        }
    }

    /**
     * The first fix adds the marker from the helper's options; each later fix animates the
     * existing marker along a spherical interpolation to the new point.
     */
    private fun showOrAnimateMarker(latLng: LatLng) {
        if (currentPositionMarker == null) {
            currentPositionMarker =
                googleMap.addMarker(googleMapHelper.getDriverMarkerOptions(latLng))
        } else {
            markerAnimationHelper.animateMarkerToGB(
                currentPositionMarker!!,
                latLng,
                LatLngInterpolator.Spherical()
            )
        }


    }

    // her ek method hai "animateCamera" ye wala bhi jiska kaam hai jo hamara mao hai wo wo animate karega
    private fun animateCamera(latLng: LatLng) {

        val cameraUpdate = googleMapHelper.buildCameraUpdate(latLng)
        // The 10 is the animation length in milliseconds, and no completion callback is given.
        googleMap.animateCamera(cameraUpdate, 10, null)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION -> {
                // Only a non-empty result whose first entry is granted restarts the update
                // request; a denial does nothing.
                if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_DENIED)
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        requestLocationUpdate()
                    }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the updates so the callback no longer touches the map after the view is gone.
        locationProviderClient.removeLocationUpdates(locationCallback)
    }
}

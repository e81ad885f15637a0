/*
 * Tracks a booked job on a map. When the driver whose id equals the signed-in user's id appears
 * under online_drivers, it fetches a route from that driver to the stored customer coordinates,
 * draws the route in red and fits the camera around it. The device's first location fix adds an
 * own-position marker. The buttons use the booking details held in AllFragmentSetActivity to
 * cancel, call the customer, or check the entered OTP before posting the start of drilling.
 * Location updates and the driver listener start only in the map-ready callback and stop in
 * onDestroyView, and all markers go into the shared MarkerCollection.
 */
package fenmetec.rajendra.live

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import fenmetec.rajendra.live.driver_online.helper.FirebaseEventListenerHelper
import fenmetec.rajendra.live.driver_online.helper.GoogleMapHelper
import fenmetec.rajendra.live.driver_online.helper.MarkerAnimationHelper
import fenmetec.rajendra.live.driver_online.helper.UiHelper
import fenmetec.rajendra.live.driver_online.interfaces.FirebaseDriverListener
import fenmetec.rajendra.live.driver_online.interfaces.IPositiveNegativeListener
import fenmetec.rajendra.live.driver_online.interfaces.LatLngInterpolator
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.maps.android.SphericalUtil
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import kotlinx.android.synthetic.main.fragment_user_afterbook_track.*
import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread
import java.net.URL

class Fragment_User_AfterBook_Track : Fragment(), FirebaseDriverListener{
    /**
     * Events for any other driver id are ignored, so only the matching driver gets a marker and a
     * route. The marker and count label are set at once. The route text is read on a background
     * thread, and parsing, drawing and the camera move happen on the UI thread once it arrives.
     */
    override fun onDriverAdded(driver: Driver) {
        val latitude = driver.lat
        val longitude = driver.lng
        val id = driver.driverId
        if (id == MainActivity.session.userId) {
            val builder = LatLngBounds.Builder()
            val polylineOptions = PolylineOptions()
            polylineOptions.color(Color.RED)
            polylineOptions.width(12f)

            val customerLatLng = LatLng(userlat,userlong)

            // getURL asks the Directions service for a route that starts at the driver's position
            // and ends at the customer's.
            val convertedUrl = getURL(LatLng(latitude, longitude), customerLatLng)
            val polylinePoints = ArrayList<LatLng>()
            // Fetch the route in the background, then draw it on the UI thread
            async {
                URL(convertedUrl).readText().run {
                    uiThread {
                        Parser().parse(StringBuilder(this)).let {
                            // Each step's encoded polyline is decoded with decodePoly and appended
                            // in step order. A missing routes array or points string throws at the
                            // !! checks.
                            val routes = (it as JsonObject).array<JsonObject>("routes")!!
                            val steps = routes["legs"]["steps"][0] as JsonArray<JsonObject>
                            steps.forEach {
                                it.obj("polyline")?.string("points")!!.apply {
                                    polylinePoints.addAll(decodePoly(this))
                                }
                            }
                            // The driver's position starts the line and the decoded points follow,
                            // so the path begins at the marker added below.
                            polylineOptions.add(LatLng(latitude, longitude))
                            // The bounds take in the customer, every route point and the driver.
                            // newLatLngBounds then fits them with 100 pixels of padding on each
                            // side.
                            builder.include(customerLatLng)
                            for (point in polylinePoints) {
                                polylineOptions.add(point)
                                builder.include(point)
                            }
                            builder.include(LatLng(latitude, longitude))
                            val bounds = builder.build()
                            googleMap.run {
                                addPolyline(polylineOptions)

                                moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
                            }
                        }
                    }
                }
            }
            // Tagged with the driver id so onDriverRemoved and onDriverUpdated reach this marker
            // through MarkerCollection.
            val options = googleMapHelper.getDriverMarkerOptions(LatLng(latitude, longitude))
            googleMap.addMarker(options).let {
                it.tag = driver.driverId
                MarkerCollection.insertMarker(it)
            }
            totalOnlineDrivers.text = "${resources.getString(R.string.total_online_drivers)} ${MarkerCollection.driverMarkers().size}"
        }
    }

    /**
     * Runs for any driver id, whether or not this screen gave it a marker. The label is rebuilt
     * from whatever MarkerCollection still holds.
     */
    override fun onDriverRemoved(driver: Driver) {
        MarkerCollection.removeMarker(driver.driverId)
        totalOnlineDrivers.text =
            "${resources.getString(R.string.total_online_drivers)} ${MarkerCollection.driverMarkers().size}"
    }

    /**
     * Updates for an id with no stored marker return here. Otherwise the marker is animated to the
     * new position with spherical interpolation.
     */
    override fun onDriverUpdated(driver: Driver) {
        val existDriver = MarkerCollection.getMarker(driver.driverId) ?: return
        MarkerAnimationHelper.animateMarkerToGB(
            existDriver,
            LatLng(driver.lat, driver.lng),
            LatLngInterpolator.Spherical()
        )
    }

    private val uiHelper = UiHelper()
    private val googleMapHelper = GoogleMapHelper()

    private lateinit var locationRequest: LocationRequest
    private lateinit var locationProviderClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback

    private lateinit var driverEventListener: FirebaseEventListenerHelper

    lateinit var googleMap: GoogleMap

    /**
     * Cleared by the first fix, so only that fix places the own-position marker and moves the
     * camera.
     */
    private var locationFlag = true

    companion object{
        private val ONLINE_DRIVERS = "online_drivers"
        private val MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 6161
    }



    /**
     * Read once, when the fragment object is created, so later changes in AllFragmentSetActivity
     * are not seen. These coordinates are the route destination and the bearing target.
     */
    var userlat=AllFragmentSetActivity.custlat.toDouble()
    var userlong=AllFragmentSetActivity.custlong.toDouble()

    /**
     * Watched through driverEventListener from onMapReady until onDestroyView removes it.
     */
    private val databaseReference: DatabaseReference = FirebaseDatabase.getInstance().reference.child(ONLINE_DRIVERS)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_user_afterbook_track, container, false)

        // The fixes and the driver events draw on the map, so both start once it is here.
        (childFragmentManager.findFragmentById(R.id.supportMap) as SupportMapFragment)
            .getMapAsync {
                googleMap = it
                // Without Play services only the driver listener starts.
                if (uiHelper.isPlayServicesAvailable(requireContext())) {
                    requestLocationUpdate()
                }
                databaseReference.addChildEventListener(driverEventListener)
            }

        createLocationCallback()

        locationProviderClient = LocationServices.getFusedLocationProviderClient(requireContext())
        locationRequest = uiHelper.locationRequest

        driverEventListener = FirebaseEventListenerHelper(this)


        var btncancel=view.findViewById<Button>(R.id.cancel_booking_button)
        var reg_button=view.findViewById<Button>(R.id.reg_button)
        var txtotp=view.findViewById<EditText>(R.id.txtenteredotp)

        var custname=view.findViewById<TextView>(R.id.custname)
        var custnum=view.findViewById<TextView>(R.id.custnumber)
        var custlocation=view.findViewById<TextView>(R.id.custlocation)

        var calltocust=view.findViewById<ImageView>(R.id.callcustomer)

        var layout_quotation=view.findViewById<LinearLayout>(R.id.layout_quotation)

        var useradd=view.findViewById<TextView>(R.id.useraddress)
        // The customer details are copied from AllFragmentSetActivity once, when the view is
        // created.
        useradd.text=AllFragmentSetActivity.custlocation
        custname.text=AllFragmentSetActivity.custname
        custlocation.text=AllFragmentSetActivity.custlocation
        custnum.text=AllFragmentSetActivity.custnum

        // Finishes the host activity, then opens the cancel screen with the order id.
        btncancel.setOnClickListener{
            activity!!.finish()

            var intent= Intent(activity, CancelBookingActivity::class.java)
            intent.putExtra("page","afteruserbook")
            intent.putExtra("orderid",AllFragmentSetActivity.orderid)
            startActivity(intent)
        }

        layout_quotation.setOnClickListener {
            Toast.makeText(activity, "here", Toast.LENGTH_LONG).show()
            Toast.makeText(activity, AllFragmentSetActivity.custnum, Toast.LENGTH_LONG).show()
            // ACTION_CALL places the call directly instead of opening the dialer, and it needs the
            // CALL_PHONE permission at run time.
            val callIntent = Intent(Intent.ACTION_CALL)
            callIntent.data = Uri.parse("tel:" + AllFragmentSetActivity.custnum)    //this is the phone number calling
            startActivity(callIntent)  //call activity and make phone call
        }

        reg_button.setOnClickListener{
            // The entered text must equal the stored OTP exactly, with no trimming, so a trailing
            // space counts as a mismatch.
            if(AllFragmentSetActivity.custotp==txtotp.text.toString()){
                startDrill()
            }
            else{
                Toast.makeText(activity, "Invalid OTP", Toast.LENGTH_LONG).show()
            }

        }

        return view
    }

    /**
     * Without permission, this method starts the system request and returns, and a grant later
     * calls it again. A disabled provider only shows a dialog that can open location settings, and
     * updates are registered in either case on the caller's looper.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationUpdate() {
        if (!uiHelper.isHaveLocationPermission(requireContext())) {
            ActivityCompat.requestPermissions(requireContext() as Activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION)
            return

        }
        if (!uiHelper.isLocationProviderEnabled(requireContext())) {
            uiHelper.showPositiveDialogWithListener(requireContext(),
                resources.getString(R.string.need_location),
                resources.getString(R.string.location_content),
                object : IPositiveNegativeListener {
                    override fun onPositive() {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                }, "Turn On", false)
        }
        locationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
    }

    /**
     * The stored callback logs every fix and passes only the first one that has a location to
     * animateCamera.
     */
    private fun createLocationCallback() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                // A result with no last location returns early and keeps locationFlag set.
                val location = locationResult.lastLocation ?: return
                val latLng = LatLng(location.latitude, location.longitude)

                Log.e("Location", "${latLng.latitude} , ${latLng.longitude}")

                if (locationFlag) {
                    locationFlag = false
                    animateCamera(latLng)
                }
            }
        }
    }

    /**
     * Animates to the helper's camera update over 8 milliseconds, adds the own-position marker at
     * the fix and stores it in MarkerCollection. It also computes the bearing from the fix toward
     * the customer.
     */
    private fun animateCamera(latLng: LatLng) {
        val cameraUpdate = googleMapHelper.buildCameraUpdate(latLng)
        googleMap.animateCamera(cameraUpdate, 8, null)


        val lat = latLng.latitude
        val lng = latLng.longitude

        val markerOptions = googleMapHelper.getOwnMarkerOptions(latLng)
        val marker = googleMap.addMarker(markerOptions)

        val bearing = calculateBearing(lat,lng,userlat,userlong)
        marker.rotation.invoke(bearing)
        MarkerCollection.insertMarker(marker)

    }
    /**
     * Returns the initial great-circle heading from the first point to the second, in degrees
     * clockwise from north, between -180 and 180. From (0, 0) to (0, 1) it gives 90, and to (0,
     * -1) it gives -90.
     */
    fun calculateBearing(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Float {
        return SphericalUtil.computeHeading(
                LatLng(lat1, lon1),
                LatLng(lat2, lon2)
        ).toFloat()
    }



    // Decodes an encoded polyline string into its list of points
    internal fun decodePoly(encoded: String): List<LatLng> {
        val poly = ArrayList<LatLng>()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0

        // Each point is two deltas, latitude then longitude, added to running integer totals in
        // units of 1e-5 degrees. The first point is absolute and each later one is an offset from
        // the one before.
        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0
            // Each character minus 63 gives 5 data bits plus the continuation bit 0x20, and chunks
            // are joined low bits first until a chunk below 0x20 ends the value. The input must
            // end on a complete value, or reading runs past the end and throws.
            do {
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            // The lowest bit carries the sign: an even result is halved, and an odd one is halved
            // and bit-inverted. For example, 'A' is 65, giving 2 and a delta of +1, and '@' is 64,
            // giving 1 and a delta of -1, so A@ decodes to the point (0.00001, -0.00001).
            val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lat += dlat

            shift = 0
            result = 0
            do {
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lng += dlng

            // Dividing by 1E5 turns the integer totals back into degrees with five decimal places.
            val p = LatLng(lat.toDouble() / 1E5,
                    lng.toDouble() / 1E5)
            poly.add(p)
        }
        return poly
    }

    /**
     * Shows a progress dialog and posts the order id and the session user id to
     * RequestUrl.START_DRILL as form parameters. A body containing added closes the dialog,
     * finishes the activity and opens DrillingDriver with the order id. A body equal to error
     * closes the dialog with a toast, and any other body leaves it showing. A network failure
     * closes the dialog and shows the error message.
     */
    private fun startDrill() {

        val pd = ProgressDialog(activity)
        pd.setTitle("Starting drilling please wait...")
        pd.show()

        // Request a string response from the provided URL.
        val stringRequest: StringRequest = object : StringRequest(
            Request.Method.POST, RequestUrl.START_DRILL,
            Response.Listener { response ->
                Log.d("register_response", response);

                if (response.contains("added")) {
                    pd.dismiss()
                    Toast.makeText(activity, "Drilling started", Toast.LENGTH_LONG).show()
                    activity!!.finish()
                    var intent= Intent(activity, DrillingDriver::class.java)
                    intent.putExtra("orderid",AllFragmentSetActivity.orderid)
                    startActivity(intent)

                } else if (response == "error") {
                    pd.dismiss()
                    Toast.makeText(activity, "Error occured", Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener {

                 pd.dismiss()


                Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
            }
        ) {

            // Volley calls this when it builds the POST body, so both values are read at send time
            // rather than when the request object is created.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()

                params.put("order_id", AllFragmentSetActivity.orderid)
                params.put("user_id", MainActivity.session.userId)

                return params
            }
        }

        // A new request queue is created on every call.
        val requestQueue = Volley.newRequestQueue(activity)
        requestQueue.add(stringRequest)
    }

    /**
     * Builds the Directions JSON query with origin and destination written as latitude,longitude
     * pairs in Double's default text form, for example origin=12.5,77.25.
     */
    private fun getURL(from: LatLng, to: LatLng): String {
        val origin = "origin=" + from.latitude + "," + from.longitude
        val dest = "destination=" + to.latitude + "," + to.longitude
        val sensor = "sensor=false"
        val params = "$origin&$dest&$sensor"
        return "https://maps.googleapis.com/maps/api/directions/json?" + params + "&key=YOUR_API_KEY"
    }

    /**
     * A missing first result, as on a cancelled request, and a denial both do nothing. A grant
     * calls requestLocationUpdate again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION -> {
                when (grantResults.firstOrNull()) {
                    PackageManager.PERMISSION_DENIED -> {
                    }
                    PackageManager.PERMISSION_GRANTED -> requestLocationUpdate()
                }
            }
        }
    }

    /**
     * Detaches the listener and stops the updates registered with locationCallback. It then clears
     * the shared MarkerCollection before another view fills it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        databaseReference.removeEventListener(driverEventListener)
        locationProviderClient.removeLocationUpdates(locationCallback)
        MarkerCollection.clearMarkers()
    }
}

private fun Float.invoke(getfloat: Any) {
}

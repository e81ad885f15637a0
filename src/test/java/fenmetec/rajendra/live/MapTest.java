/*
 * Exercises the map screens (the main duty screen, Online Rigs and booking tracking) under
 * Robolectric. Simulated GPS positions go through the shadow LocationManager, and the tests check
 * both the Google map and the Firebase online_drivers node. Each test begins with driver 1 on rig
 * 21 in the Session and a listener that mirrors online_drivers into the online map. Teardown
 * closes the screens, deletes drivers 1 and 3, drains the main looper and detaches the listener. A
 * second driver, id 3, is simulated with FirebaseHelper.
 */
package fenmetec.rajendra.live;

import static fenmetec.rajendra.live.AppRun.driver;
import static fenmetec.rajendra.live.AppRun.started;
import static fenmetec.rajendra.live.AppRun.until;
import static fenmetec.rajendra.live.AppRun.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import fenmetec.rajendra.live.driver_online.helper.FirebaseHelper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Tolerance in degrees for position checks; 1e-5 degrees of latitude is about 1.1 metres.
     */
    private static final double DELTA = 1e-5;

    private final DatabaseReference onlineDrivers = FirebaseDatabase.getInstance().getReference().child("online_drivers");
    /**
     * Copy of online_drivers keyed by driver id, written only by watcher; tests read it to see
     * what the app pushed.
     */
    private final Map<String, Driver> online = new HashMap<>();
    /**
     * Keeps online in step with the node: added and changed children overwrite the entry for their
     * key, and removed children drop it.
     */
    private final ChildEventListener watcher = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            online.put(snapshot.getKey(), snapshot.getValue(Driver.class));
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            online.put(snapshot.getKey(), snapshot.getValue(Driver.class));
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            online.remove(snapshot.getKey());
        }
    };

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void driverOne() {
        Application app = RuntimeEnvironment.getApplication();
        new Session(app).setUserId("1");
        new Session(app).setRigId("21");
        MainActivity.session = new Session(app);
        onlineDrivers.addChildEventListener(watcher);
    }

    @After
    public void close() {
        // Screens are closed first so that none pushes a position while drivers 1 and 3 are
        // removed; idling the main looper lets the removal callbacks run before the watcher is
        // detached.
        AppRun.close();
        for (String id : new String[] {"1", "3"}) {
            onlineDrivers.child(id).removeValue();
        }
        shadowOf(Looper.getMainLooper()).idle();
        onlineDrivers.removeEventListener(watcher);
    }

    /**
     * Grants ACCESS_FINE_LOCATION through the application shadow; tests call it before opening a
     * screen unless they are testing the permission request itself.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix, as the phone would report it, then time for the marker animations. */
    private static void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        // Callers assert marker and camera positions straight after this returns, so the looper
        // time must cover the animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static MainActivity main() {
        return AppRun.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Online Rigs from the main screen's menu; the main screen stays below it. */
    private static AllFragmentSetActivity rigs() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.online_rigs);
        // started(main) supplies the intent the menu click launched, which AppRun.open then
        // starts.
        return AppRun.open(AllFragmentSetActivity.class, started(main));
    }

    private static Fragment fragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * getMapAsync answers through a callback, so the map is caught in a one-element array that the
     * lambda can write to, and the test waits until it is filled.
     */
    private static GoogleMap map(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment(activity).getChildFragmentManager().findFragmentById(R.id.supportMap)).getMapAsync(m -> map[0] = m);
        until(() -> map[0] != null);
        return map[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static LatLng position(Driver driver) {
        return new LatLng(driver.getLat(), driver.getLng());
    }

    /**
     * A Driver carrying only a position, in the form FirebaseHelper.updateDriver takes.
     */
    private static Driver at(double lat, double lng) {
        Driver driver = new Driver();
        driver.updateDriver(lat, lng);
        return driver;
    }

    private static void assertAt(double lat, double lng, LatLng position) {
        assertEquals(lat, position.latitude, DELTA);
        assertEquals(lng, position.longitude, DELTA);
    }

    @Test
    public void dutySwitchAndFixesKeepOnlineDriversCurrent() throws Exception {
        grant();
        MainActivity main = main();
        // The rating comes from the backend, so it is awaited; the bookings count only has to be a
        // number.
        until(() -> text(main, R.id.ratings).equals("RATING: 4.5"));
        assertTrue(text(main, R.id.newbookings).matches("NEW BOOKINGS: \\d+"));
        assertEquals("ON DUTY", text(main, R.id.driverStatusTextView));
        GoogleMap map = map(main);

        // The first position is written under driver 1, centres the camera and places exactly one
        // marker.
        fix(21.25, 81.66);
        assertAt(21.25, 81.66, position(online.get("1")));
        assertAt(21.25, 81.66, map.getCameraPosition().target);
        assertEquals(1, map.getMarkers().size());
        fix(21.26, 81.67);
        assertAt(21.26, 81.67, position(online.get("1")));
        assertAt(21.26, 81.67, map.getMarkers().get(0).getPosition());

        SwitchCompat duty = main.findViewById(R.id.driverStatusSwitch);
        // Going off duty removes driver 1 from online_drivers and sets online_status to false on
        // the backend, while the driver's own marker still follows later positions.
        duty.setChecked(false);
        untilToast("You're offline now");
        assertEquals("OFF DUTY", text(main, R.id.driverStatusTextView));
        assertFalse(online.containsKey("1"));
        assertEquals("false", driver("1").getString("online_status"));
        fix(21.27, 81.68);
        assertFalse("no fix is pushed off duty", online.containsKey("1"));
        assertAt(21.27, 81.68, map.getMarkers().get(0).getPosition());

        duty.setChecked(true);
        untilToast("You're online now");
        assertEquals("true", driver("1").getString("online_status"));
        // Once the screen is closed, a new position must not bring driver 1 back into
        // online_drivers, even though he is on duty again.
        AppRun.close();
        fix(21.28, 81.69);
        assertFalse("the closed screen pushes no fix", online.containsKey("1"));
    }

    @Test
    public void onlineRigsFollowTheDriversOnline() {
        grant();
        AllFragmentSetActivity screen = rigs();
        assertEquals("Online Rigs", screen.getTitle().toString());
        GoogleMap map = map(screen);
        fix(21.25, 81.66);
        assertAt(21.25, 81.66, map.getCameraPosition().target);
        // The Online Rigs screen centres on the phone's position at zoom 7.
        assertEquals(7f, map.getCameraPosition().zoom, 0f);
        // this driver himself, online from the duty screen below; the own marker is no driver
        until(() -> MarkerCollection.INSTANCE.getMarker("1") != null);
        // The count text is the label plus the number of drivers online, so it reads 1, then 2
        // when driver 3 appears, then 1 again when he is deleted.
        String label = screen.getString(R.string.total_online_drivers);
        assertEquals(label + " 1", text(screen, R.id.totalOnlineDrivers));

        FirebaseHelper other = new FirebaseHelper("3");
        other.updateDriver(at(21.30, 81.70));
        until(() -> MarkerCollection.INSTANCE.getMarker("3") != null);
        assertEquals(label + " 2", text(screen, R.id.totalOnlineDrivers));
        other.updateDriver(at(21.31, 81.71));
        // Three seconds of looper time let driver 3's marker animate to its new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertAt(21.31, 81.71, MarkerCollection.INSTANCE.getMarker("3").getPosition());
        other.deleteDriver();
        until(() -> MarkerCollection.INSTANCE.getMarker("3") == null);
        assertEquals(label + " 1", text(screen, R.id.totalOnlineDrivers));

        screen.findViewById(R.id.aboutriglayout).performClick();
        // About Rigs is only checked through the intent it started; Offers is opened, and its text
        // is compared with offers_text.
        assertEquals(AboutRigsActivity.class.getName(), started(screen).getComponent().getClassName());
        screen.findViewById(R.id.offers_layout1).performClick();
        OfferUserSreen offers = AppRun.next(screen, OfferUserSreen.class);
        assertEquals(offers.getString(R.string.offers_text), text(offers, R.id.infotext));
    }

    @Test
    public void routeFromThisDriverToTheCustomer() throws Exception {
        grant();
        main();
        fix(21.25, 81.66);
        assertTrue(online.containsKey("1"));
        // TrackBookingTest.track opens the tracking screen for booking 103.
        AllFragmentSetActivity track = TrackBookingTest.track("103");
        GoogleMap map = map(track);
        // The route's first two points both equal driver 1's position and it ends at the customer,
        // 21.26, 81.64; the camera target 21.255, 81.65 is the midpoint of 21.25, 81.66 and 21.26,
        // 81.64.
        until(() -> !map.getPolylines().isEmpty());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertAt(21.25, 81.66, route.get(0));
        assertAt(21.25, 81.66, route.get(1));
        assertAt(21.26, 81.64, route.get(route.size() - 1));
        assertAt(21.255, 81.65, map.getCameraPosition().target);
        Marker driver = MarkerCollection.INSTANCE.getMarker("1");
        assertAt(21.25, 81.66, driver.getPosition());

        // another driver on duty moves; this screen has no marker for him
        FirebaseHelper other = new FirebaseHelper("3");
        other.updateDriver(at(21.20, 81.60));
        // Waiting until driver 3 is in online confirms the first push arrived before the second
        // one moves him.
        until(() -> online.containsKey("3"));
        other.updateDriver(at(21.215, 81.615));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertAt(21.215, 81.615, position(online.get("3")));
        // Driver 3's move must leave the screen open, the single route unchanged and driver 1's
        // marker where it was.
        assertFalse(track.isFinishing());
        assertEquals(route, map.getPolylines().get(0).getPoints());
        assertEquals(1, map.getPolylines().size());
        assertAt(21.25, 81.66, driver.getPosition());
    }

    @Test
    public void decodePolyReadsWhatTheServerEncoded() throws Exception {
        String answer;
        // Asks the Google Directions web service for a route and takes the encoded polyline of the
        // first step of the first leg; this test needs network access.
        try (InputStream in = new URL("https://maps.googleapis.com/maps/api/directions/json?origin=-33.86785,151.20732&destination=51.50735,-0.12776").openStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String points = new JSONObject(answer).getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0)
                .getJSONArray("steps").getJSONObject(0).getJSONObject("polyline").getString("points");
        List<LatLng> decoded = new Fragment_User_AfterBook_Track().decodePoly$live(points);
        // That step must decode to exactly two points, matching the origin and destination of the
        // request.
        assertEquals(2, decoded.size());
        assertAt(-33.86785, 151.20732, decoded.get(0));
        assertAt(51.50735, -0.12776, decoded.get(1));
    }

    @Test
    public void eachMapAsksForLocationAndStartsOnceGranted() {
        // Each screen opens without the permission granted, so it must ask for fine location. The
        // grant is then delivered through onRequestPermissionsResult, and the map must show a
        // marker once a position arrives.
        List<Supplier<FragmentActivity>> screens = Arrays.asList(MapTest::main, MapTest::rigs, () -> TrackBookingTest.track("103"));
        for (Supplier<FragmentActivity> open : screens) {
            FragmentActivity screen = open.get();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
            grant();
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
            GoogleMap map = map(screen);
            fix(21.25, 81.66);
            assertFalse(screen.getClass().getSimpleName(), map.getMarkers().isEmpty());
            AppRun.close();
            // Revoking the permission again makes the next screen in the list ask from scratch.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Test
    public void locationOffAsksToTurnItOn() {
        grant();
        // With location switched off, the main screen shows a dialog whose positive button opens
        // the location source settings.
        shadowOf(locationManager()).setLocationEnabled(false);
        MainActivity main = main();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(main).getAction());
    }
}

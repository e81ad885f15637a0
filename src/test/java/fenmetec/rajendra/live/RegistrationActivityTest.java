/*
 * Covers RegistrationActivity from both of its entry points, the login screen's register button
 * and the main screen's Edit Profile menu, against the stub backend. Before each test the phone is
 * placed at 21.24, 81.65, and PhoneGeocoder is loaded with one address that the screen copies into
 * its address field. open waits until the city spinner holds two entries. Outcomes arrive as a
 * SweetAlertDialog title or a toast. What was saved is read back as the last entry of the
 * backend's users array.
 */
package fenmetec.rajendra.live;

import static fenmetec.rajendra.live.AppRun.next;
import static fenmetec.rajendra.live.AppRun.until;
import static fenmetec.rajendra.live.AppRun.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/**
 * PhoneGeocoder stands in for Geocoder in this class, so every address lookup returns
 * PhoneGeocoder.answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class RegistrationActivityTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** The phone: location allowed, a network position, and the geocoder's address for it. */
    @Before
    public void phone() {
        AppRun.phoneAt(21.24, 81.65);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "12 Station Road, Raipur");
        // answer is static and shared by all tests, so it is cleared before the single address is
        // added.
        PhoneGeocoder.answer.clear();
        PhoneGeocoder.answer.add(address);
    }

    /** From the login screen's register link, or from the main screen's Edit Profile. */
    private static RegistrationActivity open(String actfrom) {
        RegistrationActivity screen;
        if (actfrom.equals("login")) {
            LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
            login.btnRegister.performClick();
            screen = next(login, RegistrationActivity.class);
        } else {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            shadowOf(main).clickMenuItem(R.id.edit_profile);
            screen = next(main, RegistrationActivity.class);
        }
        Spinner cities = screen.findViewById(R.id.spinner3);
        // Two cities show that the backend's city list for the first state has loaded, so tests
        // can read both spinners.
        until(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2);
        return screen;
    }

    private static void type(RegistrationActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String dialogTitle() {
        // The latest dialog is awaited until it is a SweetAlertDialog, whose title carries the
        // result.
        until(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText();
    }

    @Test
    public void registersWithStateCityAndAddress() throws Exception {
        RegistrationActivity screen = open("login");
        Spinner states = screen.findViewById(R.id.spinner2);
        Spinner cities = screen.findViewById(R.id.spinner3);
        assertEquals("Chhattisgarh", states.getItemAtPosition(0));
        assertEquals("Raipur", cities.getItemAtPosition(0));
        // Choosing the second state reloads the cities, putting New Delhi first; the saved user
        // then carries state 2 and city 3.
        states.setSelection(1);
        until(() -> "New Delhi".equals(cities.getItemAtPosition(0)));
        // The address field is filled from the geocoder answer, not typed.
        assertEquals("12 Station Road, Raipur", ((EditText) screen.findViewById(R.id.reg_address)).getText().toString());

        type(screen, R.id.reg_name, "Dinesh Rao");
        type(screen, R.id.reg_mobile, "9876500001");
        type(screen, R.id.reg_email, "dinesh@mail.example");
        screen.findViewById(R.id.reg_button).performClick();
        assertEquals("Registration Success", dialogTitle());
        JSONObject user = lastUser();
        assertEquals("9876500001", user.getString("smobile"));
        assertEquals("2", user.getString("stateid"));
        assertEquals("3", user.getString("cityid"));
        // user_lat is the phone's latitude, 21.24, stored as text.
        assertEquals("21.24", user.getString("user_lat"));

        // Registering the same mobile a second time is refused with a toast.
        RegistrationActivity again = open("login");
        type(again, R.id.reg_name, "Dinesh Rao");
        type(again, R.id.reg_mobile, "9876500001");
        again.findViewById(R.id.reg_button).performClick();
        untilToast("Mobile Number Already Registered");
    }

    @Test
    public void opensWithoutPositionOrAddressAndRegisters() throws Exception {
        // Opens the screen three times, each time with less to go on: no geocoder address, then no
        // last known network position, then no location permission. The last one still registers,
        // with an empty user_lat.
        PhoneGeocoder.answer.clear();
        open("login");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        open("login");
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RegistrationActivity screen = open("login");
        type(screen, R.id.reg_name, "Asha Verma");
        type(screen, R.id.reg_mobile, "9876500003");
        screen.regButton.performClick();
        assertEquals("Registration Success", dialogTitle());
        assertEquals("", lastUser().getString("user_lat"));
    }

    @Test
    public void registerBeforeTheCitiesLoadAsksForThem() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.btnRegister.performClick();
        // The tap is made while this test holds the monitor of BackendServer.data(), the same one
        // lastUser locks, before any cities are in, so the screen must ask for state and city.
        synchronized (BackendServer.data()) {
            next(login, RegistrationActivity.class).regButton.performClick();
        }
        untilToast("Please select state and city");
    }

    @Test
    public void emptyNameGetsTheErrorDialog() {
        RegistrationActivity screen = open("login");
        type(screen, R.id.reg_mobile, "9876500002");
        screen.findViewById(R.id.reg_button).performClick();
        // With a mobile but no name, the screen answers with the Error Occured dialog.
        assertEquals("Error Occured", dialogTitle());
    }

    @Test
    public void editProfileSavesToTheServer() throws Exception {
        RegistrationActivity screen = open("profile");
        // Opened from the main screen, the same activity edits the profile: the title, the visible
        // action bar and the button label change, and saving sends mobile 1234567898 without any
        // typing.
        assertEquals("EDIT PROFILE", screen.getSupportActionBar().getTitle().toString());
        assertTrue(screen.getSupportActionBar().isShowing());
        assertEquals("SAVE PROFILE", screen.regButton.getText().toString());
        screen.regButton.performClick();
        assertEquals("Registration Success", dialogTitle());
        assertEquals("1234567898", lastUser().getString("smobile"));
        // The home button finishes the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    private static JSONObject lastUser() throws Exception {
        // Reads under the same lock as the stub data and takes the last entry of users as the user
        // just saved.
        synchronized (BackendServer.data()) {
            JSONArray users = BackendServer.data().getJSONArray("users");
            return users.getJSONObject(users.length() - 1);
        }
    }
}

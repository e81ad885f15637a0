package fenmetec.rajendra.live;

import static fenmetec.rajendra.live.AppRun.next;
import static fenmetec.rajendra.live.AppRun.order;
import static fenmetec.rajendra.live.AppRun.started;
import static fenmetec.rajendra.live.AppRun.untilToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackBookingTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    @Before
    public void loggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // MainActivity.session is static, so it is rebuilt before every test rather than left from
        // the previous one.
        MainActivity.session = new Session(app);
        MainActivity.session.setUserId("1");
        MainActivity.session.setRigId("21");
        // Status "1" is what the server's accept_order sets. The cancel test moves it to "6" and
        // the OTP test to "2", so it is reset here.
        order("103").put("col_order_status", "1");
    }

    @After
    public void close() {
        AppRun.close();
    }

    /** The tracking screen as a booking row opens it. */
    static AllFragmentSetActivity track(String orderId) {
        JSONObject order = order(orderId);
        // The customer fields come from the order record. optString turns a missing key into ""
        // rather than an exception. The location shown is taken from col_status, not from an
        // address field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllFragmentSetActivity.class)
                .putExtra("page", "afteruserbook").putExtra("title", "Track Booking")
                .putExtra("custnum", order.optString("col_user_number")).putExtra("custname", order.optString("col_name"))
                .putExtra("custlocation", order.optString("col_status")).putExtra("custotp", order.optString("col_order_otp"))
                .putExtra("custlat", order.optString("col_user_lat")).putExtra("custlong", order.optString("col_user_long"))
                .putExtra("orderid", orderId);
        return AppRun.open(AllFragmentSetActivity.class, intent);
    }

    /**
     * Throws a NullPointerException if the id is not in the screen, and a ClassCastException if
     * the view is not a TextView.
     */
    private static String text(AllFragmentSetActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAndCallsTheCustomer() {
        AllFragmentSetActivity screen = track("103");
        assertEquals("Track Booking", screen.getTitle().toString());
        assertEquals("Rajesh Sahu", text(screen, R.id.custname));
        assertEquals("9811100003", text(screen, R.id.custnumber));
        assertEquals("Pandri, Raipur", text(screen, R.id.custlocation));
        // The call row dials the number passed as custnum, so the started intent must be
        // ACTION_CALL on tel:9811100003.
        screen.findViewById(R.id.layout_quotation).performClick();
        Intent call = started(screen);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9811100003", call.getDataString());
    }

    @Test
    public void cancelBookingRecordsTheReason() throws Exception {
        AllFragmentSetActivity screen = track("103");
        screen.findViewById(R.id.cancel_booking_button).performClick();
        CancelBookingActivity cancel = next(screen, CancelBookingActivity.class);
        ((EditText) cancel.findViewById(R.id.report)).setText("Customer not at site");
        cancel.btnSubmit.performClick();
        untilToast("Booking cancelled");
        // "6" is the status the server's cancelbooking sets, and the text typed into the report
        // field reaches the record as cancel_reason.
        assertEquals("6", order("103").getString("col_order_status"));
        assertEquals("Customer not at site", order("103").getString("cancel_reason"));
    }

    @Test
    public void customerOtpStartsDrilling() throws Exception {
        AllFragmentSetActivity screen = track("103");
        EditText otp = screen.findViewById(R.id.txtenteredotp);
        // A wrong code must be refused first: 0000 is rejected and 1946 is accepted. track() gave
        // the screen the order's col_order_otp as custotp.
        otp.setText("0000");
        screen.findViewById(R.id.reg_button).performClick();
        untilToast("Invalid OTP");
        otp.setText("1946");
        screen.findViewById(R.id.reg_button).performClick();
        untilToast("Drilling started");
        // The accepted OTP must open DrillingDriver for the same order, and the server's
        // start_drill sets status "2".
        assertEquals("103", next(screen, DrillingDriver.class).orderid);
        assertEquals("2", order("103").getString("col_order_status"));
    }
}

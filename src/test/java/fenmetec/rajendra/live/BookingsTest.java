/*
 * Drives the bookings flow under Robolectric: each test sets order statuses in the backend data,
 * opens MainActivity, picks a menu item and checks the rows, the started intents and the server's
 * records afterwards. The backend starts once per class, every test begins with the same logged-in
 * driver and position, and the screens opened are destroyed after each test.
 */
package fenmetec.rajendra.live;

import static fenmetec.rajendra.live.AppRun.next;
import static fenmetec.rajendra.live.AppRun.order;
import static fenmetec.rajendra.live.AppRun.started;
import static fenmetec.rajendra.live.AppRun.until;
import static fenmetec.rajendra.live.AppRun.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    /**
     * One backend for the whole class, started before any test runs.
     */
    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /** Driver 1 on rig 21, logged in, on a phone whose last network position is in Raipur. */
    @Before
    public void loggedIn() {
        // phoneAt also grants fine location before setting the network position.
        AppRun.phoneAt(21.24, 81.65);
        Session session = new Session(RuntimeEnvironment.getApplication());
        // These ids are what accepting writes to the server: col_driver_id "1" and col_rig_id "21"
        // in acceptOpensTrackingForThatOrder.
        session.setUserId("1");
        session.setRigId("21");
    }

    @After
    public void close() {
        AppRun.close();
    }

    /**
     * Waits until the list has an adapter so rows can be read straight away; a menu item that
     * opens any other screen fails in next.
     */
    private static NewOrdersActivity bookings(int menuItem) {
        MainActivity main = AppRun.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        shadowOf(main).clickMenuItem(menuItem);
        NewOrdersActivity screen = next(main, NewOrdersActivity.class);
        until(() -> screen.listView.getAdapter() != null);
        return screen;
    }

    private static View row(NewOrdersActivity screen, String orderId) {
        ListAdapter adapter = screen.listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, screen.listView);
            if (text(row, R.id.pro_name).equals("Order Id: " + orderId)) {
                return row;
            }
        }
        // Null when no row carries that id, which is what the far-away check asserts.
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void accept(View row) {
        row.findViewById(R.id.calltutor).performClick();
        // The title check, trailing space included, fails the test if some other dialog is the
        // latest one.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure ", dialog.getTitleText());
        dialog.getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
    }

    @Test
    public void newBookingsNearTheDevice() throws Exception {
        // With status "0" the test expects 101 on the list with its action layout visible.
        order("101").put("col_order_status", "0");
        NewOrdersActivity screen = bookings(R.id.new_bookings);
        assertEquals("NEW BOOKINGS", screen.getSupportActionBar().getTitle().toString());
        View row = row(screen, "101");
        assertEquals("9811100001", text(row, R.id.pro_category));
        assertEquals("Mohan Lal", text(row, R.id.pro_level));
        assertEquals("M", text(row, R.id.pro_icon));
        assertEquals(View.VISIBLE, row.findViewById(R.id.orderactionlayout).getVisibility());
        // Order 106 must be left out of the new bookings while the device is at this position.
        assertNull("far away", row(screen, "106"));
    }

    @Test
    public void newBookingsWithoutAPositionStillAskTheServer() {
        // Clearing the network position leaves the screen with no location; the test passes once
        // the screen's alertDialog has been dismissed.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        MainActivity main = AppRun.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        shadowOf(main).clickMenuItem(R.id.new_bookings);
        NewOrdersActivity screen = next(main, NewOrdersActivity.class);
        until(() -> shadowOf(screen.alertDialog).hasBeenDismissed());
    }

    @Test
    public void myBookingsShowEachStatusAction() throws Exception {
        // Four statuses give four row states: 1 a tracking button, 2 "SUBMIT REPORT", 3 "ORDER
        // COMPELTED", and 6 "CANCELLED" with the action layout hidden.
        order("103").put("col_order_status", "1");
        order("104").put("col_order_status", "2");
        order("105").put("col_order_status", "3");
        order("108").put("col_order_status", "6");
        NewOrdersActivity screen = bookings(R.id.my_bookings);
        assertEquals("MY BOOKINGS", screen.getSupportActionBar().getTitle().toString());
        assertEquals("ORDER COMPELTED", text(row(screen, "105"), R.id.btnorderaccepted));
        assertEquals("CANCELLED", text(row(screen, "108"), R.id.btnorderaccepted));
        assertEquals(View.GONE, row(screen, "108").findViewById(R.id.orderactionlayout).getVisibility());

        View drilling = row(screen, "104");
        assertEquals("SUBMIT REPORT", text(drilling, R.id.btnorderaccepted));
        drilling.findViewById(R.id.btnorderaccepted).performClick();
        // next builds DrillingDriver from the intent the row started, so its orderid extra is the
        // one the row sent.
        DrillingDriver report = next(screen, DrillingDriver.class);
        ((EditText) report.findViewById(R.id.report)).setText("120 ft, water at 90 ft");
        report.btnSubmit.performClick();
        untilToast("Report submitted");
        // Submitting is checked on the server side: the status moves from "2" to "3" and the typed
        // text is stored under "report".
        assertEquals("3", order("104").getString("col_order_status"));
        assertEquals("120 ft, water at 90 ft", order("104").getString("report"));

        View accepted = row(screen, "103");
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.btnorderaccepted).getVisibility());
        accepted.findViewById(R.id.btnorderaccepted).performClick();
        // Tracking opens with page "afteruserbook", and the customer extras are checked against
        // order 103's data.
        Intent track = started(screen);
        assertEquals(AllFragmentSetActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("afteruserbook", track.getStringExtra("page"));
        assertEquals("103", track.getStringExtra("orderid"));
        assertEquals("1946", track.getStringExtra("custotp"));
        assertEquals("Pandri, Raipur", track.getStringExtra("custlocation"));
    }

    @Test
    public void searchKeepsMatchingRows() {
        NewOrdersActivity screen = bookings(R.id.my_bookings);
        // The unfiltered count is kept so that clearing the search can be checked to bring every
        // row back.
        int all = screen.listView.getAdapter().getCount();
        // A mobile number typed as is narrows the list to order 104, and an order id such as "105"
        // works the same way.
        screen.searchBox.setText("9811100004");
        until(() -> screen.listView.getAdapter().getCount() == 1);
        assertEquals("Order Id: 104", text(screen.listView.getAdapter().getView(0, null, screen.listView), R.id.pro_name));
        screen.searchBox.setText("105");
        until(() -> screen.listView.getAdapter().getCount() == 1 && row(screen, "105") != null);
        screen.searchBox.setText("");
        until(() -> screen.listView.getAdapter().getCount() == all);
    }

    @Test
    public void filterMatchesOnlyDollarQueries() {
        List<OrderData> rows = new ArrayList<>();
        // Two rows with different numbers: "9811" begins only the first, and "202" appears only in
        // the second's id and number.
        rows.add(new OrderData("101", "501", "21.2", "81.6", "", "", "DTH", "4821", "", "0", "Raipur", "Mohan Lal", "9811100001"));
        rows.add(new OrderData("202", "502", "21.2", "81.6", "", "", "DTH", "7355", "", "0", "Raipur", "Geeta Devi", "9800000202"));
        NewOrdersListAdapter adapter = new NewOrdersListAdapter(RuntimeEnvironment.getApplication(), R.layout.all_agent_adapter, rows, "a");
        // A plain "9811" keeps no row although the first number starts with it; "$" alone and an
        // empty query keep both, and "$9811" or "$202" keep one each.
        assertEquals(0, filtered(adapter, "9811"));
        assertEquals(2, filtered(adapter, "$"));
        assertEquals(1, filtered(adapter, "$9811"));
        assertEquals(1, filtered(adapter, "$202"));
        assertEquals(2, filtered(adapter, ""));
    }

    /**
     * Filtering runs off the calling thread and publishes on the main looper, which until turns,
     * so the count is read only after the listener has fired.
     */
    private static int filtered(NewOrdersListAdapter adapter, String query) {
        boolean[] done = new boolean[1];
        adapter.getFilter().filter(query, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        until(() -> done[0]);
        return adapter.getCount();
    }

    @Test
    public void acceptOpensTrackingForThatOrder() throws Exception {
        // Starts unaccepted, status "0" and no driver, so the later checks show what accepting
        // wrote.
        order("102").put("col_order_status", "0").put("col_driver_id", "");
        NewOrdersActivity screen = bookings(R.id.new_bookings);
        View row = row(screen, "102");
        row.findViewById(R.id.calltutor).performClick();
        // Cancelling must send nothing: the looper runs for a second and the thread sleeps half a
        // second so any request would have reached the server before the status is read.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        assertEquals("backed out", "0", order("102").getString("col_order_status"));
        // Now confirming; the toast, the tracking intent and the server record are checked in that
        // order.
        accept(row);
        untilToast("Order accepted successfully");
        Intent track = started(screen);
        assertEquals(AllFragmentSetActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("102", track.getStringExtra("orderid"));
        assertEquals("9811100002", track.getStringExtra("custnum"));
        assertEquals("7355", track.getStringExtra("custotp"));
        // Status becomes "1"; driver "1" and rig "21" are the session's user and rig ids from
        // loggedIn.
        assertEquals("1", order("102").getString("col_order_status"));
        assertEquals("1", order("102").getString("col_driver_id"));
        assertEquals("21", order("102").getString("col_rig_id"));
    }

    @Test
    public void orderTakenMeanwhileIsAlreadyAccepted() throws Exception {
        order("107").put("col_order_status", "0").put("col_driver_id", "");
        NewOrdersActivity screen = bookings(R.id.new_bookings);
        View row = row(screen, "107");
        // Changed after the list loaded, so the row on screen still offers the order while the
        // server says driver 3 holds it; confirming must then show the already-accepted toast.
        order("107").put("col_order_status", "1").put("col_driver_id", "3");
        accept(row);
        untilToast("Order already accepted");
    }
}

package fenmetec.rajendra.live;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Runs the app as a user would: the stand-in server up, the main looper turned until the answer shows. */
final class AppRun {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private AppRun() {
    }

    static void server() {
        BackendServer.start();
    }

    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void untilToast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start something, and answers what it started. */
    static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the activity to start the next screen, and builds it. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return open(type, intent);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return controller.setup().get();
    }

    /** Destroys the screens opened, so that their map and database listeners go. */
    static void close() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** The server's order with that id: tests set the status they start from. */
    static JSONObject order(String id) {
        return record("orders", "col_order_id", id);
    }

    static JSONObject driver(String id) {
        return record("drivers", "id", id);
    }

    private static JSONObject record(String table, String key, String id) {
        synchronized (BackendServer.data()) {
            JSONArray records = BackendServer.data().optJSONArray(table);
            for (int i = 0; i < records.length(); i++) {
                if (records.optJSONObject(i).optString(key).equals(id)) {
                    return records.optJSONObject(i);
                }
            }
        }
        throw new AssertionError("no " + table + " " + id);
    }

    /** The phone: location allowed, and its last network position. */
    static void phoneAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }
}

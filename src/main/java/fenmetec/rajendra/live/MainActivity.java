/*
 * Creates the shared session, puts the duty fragment in the container on first creation, and turns
 * the options menu into launches of the bookings list, the rigs page of AllFragmentSetActivity and
 * the registration screen in profile mode. Permission results are passed on to the attached
 * fragments.
 */
package fenmetec.rajendra.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import fenmetec.rajendra.live.driver_online.FragmentDriverOnline;

/** The driver's home: duty switch and map, and a menu to the bookings, the online rigs and the profile. */
public class MainActivity extends AppCompatActivity {

    /**
     * Static and assigned in onCreate, so it stays null until a MainActivity has been created in
     * this process; DrillingDriver reads it.
     */
    public static Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = new Session(this);
        // Skipped on recreation because the fragment manager restores FragmentDriverOnline itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentDriverOnline()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.new_bookings || id == R.id.my_bookings) {
            Intent intent = new Intent(this, NewOrdersActivity.class);
            // Both items open one list screen; actfrom "main" or "mybookings" is all that
            // separates new bookings from the driver's own.
            intent.putExtra("actfrom", id == R.id.new_bookings ? "main" : "mybookings");
            startActivity(intent);
        } else if (id == R.id.online_rigs) {
            Intent intent = new Intent(this, AllFragmentSetActivity.class);
            intent.putExtra("page", "rigs");
            intent.putExtra("title", "Online Rigs");
            startActivity(intent);
        } else if (id == R.id.edit_profile) {
            Intent intent = new Intent(this, RegistrationActivity.class);
            intent.putExtra("actfrom", "profile");
            startActivity(intent);
        } else {
            // Items not handled above get the default handling and its return value.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** The fragments ask for location through ActivityCompat, so the answer comes here: hand it on. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

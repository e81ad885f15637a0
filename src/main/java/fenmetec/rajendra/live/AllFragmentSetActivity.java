/*
 * Copies the booking's customer details from the launching intent into static fields, then puts
 * one fragment in the container, chosen by the "page" extra. Permission results that reach the
 * activity are passed on to every attached fragment.
 */
package fenmetec.rajendra.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/** Hosts one fragment by "page": the booking's tracking ("afteruserbook") or the online rigs ("rigs"). */
public class AllFragmentSetActivity extends AppCompatActivity {

    /**
     * These are static, so each launch overwrites them and they outlive the activity; an extra
     * that is absent leaves null.
     */
    static String custnum, custname, custlocation, custotp, custlat, custlong, orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        custnum = intent.getStringExtra("custnum");
        custname = intent.getStringExtra("custname");
        custlocation = intent.getStringExtra("custlocation");
        custotp = intent.getStringExtra("custotp");
        custlat = intent.getStringExtra("custlat");
        custlong = intent.getStringExtra("custlong");
        orderid = intent.getStringExtra("orderid");
        setTitle(intent.getStringExtra("title"));
        // On recreation the fragment manager restores the fragment itself, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // Only "rigs" picks FragmentRIG; any other page, or none, opens tracking.
            Fragment fragment = "rigs".equals(intent.getStringExtra("page")) ? new FragmentRIG() : new Fragment_User_AfterBook_Track();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /** The fragment asks for location through ActivityCompat, so the answer comes here: hand it on. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment gets the result, so each must check the requestCode it used.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

/*
 * Launches the login screen through Robolectric and checks its layout: the mobile field and the
 * register button exist, and the login button reads LOGIN.
 */
package fenmetec.rajendra.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsMobileFieldAndButtons() {
        // setupActivity takes the activity through create, start and resume, so its views are
        // inflated before they are looked up.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText mobile = activity.findViewById(R.id.mobile);
        assertNotNull(mobile);
        assertEquals("LOGIN", ((Button) activity.findViewById(R.id.btnLogin)).getText().toString());
        assertNotNull(activity.findViewById(R.id.btnRegister));
    }
}

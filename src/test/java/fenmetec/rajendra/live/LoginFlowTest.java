/*
 * Drives the login path against the stub backend that AppRun.server starts before the tests run.
 * The path goes from the mobile number to the OTP screen, then to the terms screen or the rig
 * list, and on to the rig owner's OTP that opens the main screen. The helpers type into views that
 * several screens share. The correct pin is read back from BackendServer.lastOtp, keyed by a
 * mobile number or by "rig:" plus a rig id. Each step passes to until or untilToast the condition
 * it needs before asserting, because the screens hear from the backend asynchronously.
 */
package fenmetec.rajendra.live;

import static fenmetec.rajendra.live.AppRun.driver;
import static fenmetec.rajendra.live.AppRun.next;
import static fenmetec.rajendra.live.AppRun.open;
import static fenmetec.rajendra.live.AppRun.until;
import static fenmetec.rajendra.live.AppRun.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @BeforeClass
    public static void server() {
        AppRun.server();
    }

    /**
     * Enters the number, taps LOGIN and returns the OtpActivity that the click started, through
     * AppRun.next.
     */
    private static OtpActivity login(String mobile) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
        login.findViewById(R.id.btnLogin).performClick();
        return next(login, OtpActivity.class);
    }

    /**
     * Serves both OtpActivity and RigOwnerOtp, whose layouts both carry R.id.otppin and
     * R.id.btnContinue.
     */
    private static void typePin(Activity screen, String pin) {
        ((EditText) screen.findViewById(R.id.otppin)).setText(pin);
        screen.findViewById(R.id.btnContinue).performClick();
    }

    @Test
    public void rightPinOpensTermsWrongPinIsRefused() {
        OtpActivity otp = login("9000000002");
        // A pin of 0 must be refused first; the backend's real pin is then accepted on the same
        // screen.
        typePin(otp, "0");
        untilToast("Invalid otp");
        typePin(otp, BackendServer.lastOtp("9000000002"));
        TermsActivity terms = next(otp, TermsActivity.class);
        assertEquals("2", terms.docstatus);
    }

    @Test
    public void acceptedTermsGoStraightToTheRigs() {
        OtpActivity otp = login("9000000003");
        typePin(otp, BackendServer.lastOtp("9000000003"));
        // For this mobile the OTP leads straight to RigsList with driver_of 12 and skips
        // TermsActivity.
        assertEquals("12", next(otp, RigsList.class).driver_of);
    }

    @Test
    public void unknownMobileStaysOnLogin() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobile)).setText("9999999999");
        login.findViewById(R.id.btnLogin).performClick();
        untilToast("Mobile number not registered");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void resendReplacesTheOtp() {
        OtpActivity otp = login("9000000001");
        String old = BackendServer.lastOtp("9000000001");
        otp.findViewById(R.id.btnForgot).performClick();
        untilToast("Otp Successfully Sent");
        String fresh = BackendServer.lastOtp("9000000001");
        // The old pin can only be shown to be refused if the resend produced a different one; if
        // the backend repeats the same pin, that check is skipped.
        if (!fresh.equals(old)) {
            typePin(otp, old);
            untilToast("Invalid otp");
        }
        typePin(otp, fresh);
        next(otp, RigsList.class);
    }

    @Test
    public void rigWithoutOwnerLetsNoEmptyPinIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RigOwnerOtp.class).putExtra("docstatus", "4").putExtra("rig_id", "99");
        RigOwnerOtp owner = open(RigOwnerOtp.class, intent);
        // The empty pin is entered only after the screen's progress dialog has closed.
        until(() -> !owner.progressDialog.isShowing());
        typePin(owner, "");
        untilToast("Invalid otp");
        assertNull(shadowOf(owner).getNextStartedActivity());
    }

    @Test
    public void termsThenRigThenOwnerOtpOpensMain() {
        Intent intent = new Intent().putExtra("docstatus", "4").putExtra("driver_of", "12");
        TermsActivity terms = open(TermsActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), TermsActivity.class));
        until(() -> terms.termstext.getText().length() > 0);
        terms.btnAccept.performClick();
        RigsList rigs = next(terms, RigsList.class);
        // Accepting the terms must set terms_status to 1 for driver 4 on the backend.
        assertEquals("1", driver("4").optString("terms_status"));

        ListView list = rigs.findViewById(R.id.rigslist);
        until(() -> list.getAdapter() != null);
        assertEquals("Rig Gamma (DTH)", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        RigOwnerOtp owner = next(rigs, RigOwnerOtp.class);
        // Both the backend's pin for rig 23 and the screen's own otp field must be set before any
        // pin is typed.
        until(() -> BackendServer.lastOtp("rig:23") != null && owner.otp != null);

        typePin(owner, "0");
        untilToast("Invalid otp");
        typePin(owner, BackendServer.lastOtp("rig:23"));
        next(owner, MainActivity.class);
        // The rig id reaches the backend after MainActivity opens, so the test waits for it; the
        // session then holds user 4 and rig 23.
        until(() -> "23".equals(driver("4").optString("rig_id")));
        assertEquals("4", MainActivity.session.getUserId());
        assertEquals("23", MainActivity.session.getRigId());
    }
}

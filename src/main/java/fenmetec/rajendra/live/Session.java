/*
 * Each setter writes through apply(), and each getter answers an empty string when nothing was
 * stored. The logged-in flag is stored as a string.
 */
package fenmetec.rajendra.live;

import android.content.Context;
import android.content.SharedPreferences;

/** The logged-in driver, kept in SharedPreferences: the user id and the rig id (stored as "email1"). */
public class Session {
    private final SharedPreferences prefs;

    public Session(Context context) {
        // Sessions made from any context in this app open the same file, so they see the same
        // values.
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void setUserId(String userId) {
        prefs.edit().putString("user_id", userId).apply();
    }

    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    public void setRigId(String rigId) {
        prefs.edit().putString("email1", rigId).apply();
    }

    public String getRigId() {
        return prefs.getString("email1", "");
    }

    public void setPreferenceTrueOrFlase(String loggedIn) {
        prefs.edit().putString("logged_in", loggedIn).apply();
    }
}

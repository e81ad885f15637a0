/*
 * Holds the backend endpoint addresses as constants. Each one appends a script name to one shared
 * base, so USER_LOGIN is the base followed by sendotp.php.
 */
package fenmetec.rajendra.live;

public class RequestUrl {
    /**
     * Every constant below is built from this base, so changing it moves all endpoints together.
     * It ends with a slash so the script names can be appended directly.
     */
    public static final String DOMAIN = "https://backend.example/app/";
    public static final String USER_LOGIN = DOMAIN+"sendotp.php";
    public static final String SEND_OTP_TO_RIG_OWNER = DOMAIN+"sendotptorigowner.php";
    public static final String TERMS = DOMAIN+"load_terms.php";
    public static final String UPDATE_TERMS = DOMAIN+"updateterms.php";
    public static final String UPLOAD_DOCUMENTS = DOMAIN+"upload_documents.php";
    public static final String NEW_ORDERS = DOMAIN+"load_orders_driver.php";
    public static final String MY_BOOKINGS = DOMAIN+"load_my_bookings.php";
    public static final String ACCEPT_ORDER = DOMAIN+"accept_order.php";
    public static final String change_status = DOMAIN+"change_status.php";
    public static final String UPLOAD_PROFILE_PIC = DOMAIN+"upload_profilepic.php";
    public static final String USER_PROFILE = DOMAIN+"user_profileimage.php";
    public static final String START_DRILL = DOMAIN+"start_drill.php";
    public static final String SUBMIT_REPORT = DOMAIN+"submit_report.php";
    public static final String ALLOT_RIG = DOMAIN+"allot_rig.php";
    public static final String RIGS = DOMAIN+"load_rigs.php";
    public static final String USER_ACCOUNT_STATUS = DOMAIN+"user_account_status.php";
    public static final String DRIVERLIST = DOMAIN+"load_drivers.php";
    public static final String AGENTSLIST = DOMAIN+"load_agents.php";


    /**
     * STATELIST, CITYLIST and REGISTER serve the registration form's state spinner, city spinner
     * and submit request.
     */
    public static final String STATELIST = DOMAIN+"selectstate.php";
    public static final String CITYLIST = DOMAIN+"selectcity.php";
    public static final String REGISTER = DOMAIN+"registeruser.php";
    public static final String bookingsandrating = DOMAIN+"bookingsandrating.php";
    public static final String cancel_report = DOMAIN+"cancelbooking.php";
}

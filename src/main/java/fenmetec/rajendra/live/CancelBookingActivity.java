package fenmetec.rajendra.live;

/** Cancels "orderid" with the reason typed: the report screen, posting to cancelbooking.php. */
public class CancelBookingActivity extends DrillingDriver {
    {
        url = RequestUrl.cancel_report;
        field = "reason";
        done = "Booking cancelled";
    }
}

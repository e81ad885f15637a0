package fenmetec.rajendra.live;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's geocoder, answering every position with the address a test sets. */
@Implements(Geocoder.class)
public class PhoneGeocoder {
    static final List<Address> answer = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return answer;
    }
}

/*
 * Shows a heading and a body text, both string resources, in the shared info layout.
 */
package fenmetec.rajendra.live;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AboutRigsActivity extends AppCompatActivity {

    /**
     * Resource ids; a subclass initializer, as in OfferUserSreen, swaps them before onCreate reads
     * them.
     */
    int heading = R.string.about_rigs, text = R.string.about_rigs_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ((TextView) findViewById(R.id.heading)).setText(heading);
        ((TextView) findViewById(R.id.infotext)).setText(text);
    }
}

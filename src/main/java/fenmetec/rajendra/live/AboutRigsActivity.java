package fenmetec.rajendra.live;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class AboutRigsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ((TextView) findViewById(R.id.heading)).setText(R.string.about_rigs);
        ((TextView) findViewById(R.id.infotext)).setText(R.string.about_rigs_text);
    }
}

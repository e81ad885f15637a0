/*
 * Collects a free-text report for the order named in the intent and posts it with the order id and
 * the session's user id; a success reply closes the screen. Subclasses reuse the whole flow by
 * replacing url, field and done in an instance initializer.
 */
package fenmetec.rajendra.live;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/** The drilling report for "orderid": submitting it completes the order. */
public class DrillingDriver extends AppCompatActivity {

    EditText report;
    Button btnSubmit;
    String orderid;
    /**
     * A subclass's instance initializer runs before onCreate, so CancelBookingActivity's values
     * already hold here: the hint reads "Type the reason here" and the text goes out as "reason".
     */
    String url = RequestUrl.SUBMIT_REPORT, field = "report", done = "Report submitted";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drilling_driver);
        report = findViewById(R.id.report);
        btnSubmit = findViewById(R.id.btnSubmit);
        report.setHint("Type the " + field + " here");
        orderid = getIntent().getStringExtra("orderid");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any reply containing "success" counts, whatever else it says; the toast shows
                // done and finish() returns to the previous screen.
                if (response.contains("success")) {
                    Toast.makeText(DrillingDriver.this, done, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(DrillingDriver.this, "Error occured", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; no toast shows and the screen stays open.
                Log.e("drillingdriver", "getting exception" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("order_id", orderid);
                // Reads the static session that MainActivity creates, so a MainActivity must have
                // been created first in this process.
                param.put("user_id", MainActivity.session.getUserId());
                param.put(field, report.getText().toString());
                return param;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }
}

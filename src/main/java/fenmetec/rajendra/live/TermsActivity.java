/*
 * Fetches the terms on start and shows the "terms" field of the reply's first object. Accepting
 * posts to the update endpoint; a reply containing "success" opens RigsList with the docstatus and
 * driver_of extras and finishes this screen, any other reply shows an error toast. Both requests
 * go through post, which shares one error handler and one set of form parameters.
 */
package fenmetec.rajendra.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/** Shows the terms; accepting them records it on the server and goes on to the rigs. */
public class TermsActivity extends AppCompatActivity {

    TextView termstext;
    Button btnAccept;
    String docstatus, driver_of;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        termstext = findViewById(R.id.termstext);
        btnAccept = findViewById(R.id.btnAccept);
        docstatus = getIntent().getStringExtra("docstatus");
        driver_of = getIntent().getStringExtra("driver_of");
        // Sent as soon as the screen is created, before the button can be tapped; until the reply
        // arrives the text view keeps its layout content.
        post(RequestUrl.TERMS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that is not a non-empty array whose first object has "terms" throws
                    // here and leaves the text unchanged, with only a stack trace.
                    termstext.setText(new JSONArray(response).getJSONObject(0).getString("terms"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post(RequestUrl.UPDATE_TERMS, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.contains("success")) {
                            Intent intent = new Intent(TermsActivity.this, RigsList.class);
                            intent.putExtra("docstatus", docstatus);
                            intent.putExtra("driver_of", driver_of);
                            startActivity(intent);
                            // finish() takes this screen off the back stack, so Back from the rigs
                            // list does not return to the terms.
                            finish();
                        } else {
                            Toast.makeText(TermsActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Each call builds a new request queue and a POST whose body comes from getParams; network
     * errors only reach the log.
     */
    private void post(String url, Response.Listener<String> listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("termsactivity", "getting exception" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("user_id", docstatus);
                return param;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }
}

/*
 * Asks the rigs endpoint for the rigs of the intent's driver_of and lists each as "name (type)".
 * Tapping a row opens RigOwnerOtp with that row's rig id and the docstatus carried on from the
 * intent. Ids and labels are kept in two lists filled in step, so a row's position indexes both.
 */
package fenmetec.rajendra.live;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The rigs of the driver's owner; the one tapped is confirmed with the owner's OTP. */
public class RigsList extends AppCompatActivity {

    ListView rigslist;
    String docstatus, driver_of;
    List<String> rigIds = new ArrayList<>();
    List<String> rigNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rigs_list);
        rigslist = findViewById(R.id.rigslist);
        docstatus = getIntent().getStringExtra("docstatus");
        driver_of = getIntent().getStringExtra("driver_of");
        // The listener is set before any data, but with no adapter there are no rows to tap until
        // the reply has arrived.
        rigslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RigsList.this, RigOwnerOtp.class);
                intent.putExtra("docstatus", docstatus);
                intent.putExtra("rig_id", rigIds.get(position));
                startActivity(intent);
            }
        });
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestUrl.RIGS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray rigs = new JSONArray(response);
                    for (int i = 0; i < rigs.length(); i++) {
                        JSONObject rig = rigs.getJSONObject(i);
                        rigIds.add(rig.getString("col_rig_id"));
                        // Example: {"col_rig_id":"21","col_rig_name":"A","col_rig_type":"B"} adds
                        // id "21" and the label "A (B)".
                        rigNames.add(rig.getString("col_rig_name") + " (" + rig.getString("col_rig_type") + ")");
                    }
                    // Set only after the whole array parsed; a JSONException partway leaves the
                    // list without an adapter, while the rigs read before it stay in the two
                    // lists.
                    rigslist.setAdapter(new ArrayAdapter<>(RigsList.this, android.R.layout.simple_list_item_1, rigNames));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the list stays empty.
                Log.e("rigslist", "getting exception" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("driver_of", driver_of);
                return param;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }
}

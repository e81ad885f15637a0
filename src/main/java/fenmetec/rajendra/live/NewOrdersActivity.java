/*
 * Shows a searchable list of the driver's bookings, in one of two modes chosen by the "actfrom"
 * intent extra: "main" loads new bookings near the device, and any other value loads the session
 * user's own bookings. onCreate reads the network provider's cached location into clat and clot,
 * then starts one of the two fetches. Each fetch POSTs through Volley and shows a progress dialog
 * until the reply arrives. It then parses a JSON array into OrderData rows and hands them to a
 * NewOrdersListAdapter. The same fetch attaches a TextWatcher that forwards each edit of the
 * search box, prefixed with "$", to the adapter's filter, so search only works once a reply has
 * built the adapter.
 */
package fenmetec.rajendra.live;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOrdersActivity extends AppCompatActivity {

    /**
     * Replaced for every parsed row of a reply, and null until a reply with at least one row
     * arrives, which the search watcher checks before filtering.
     */
    NewOrdersListAdapter myAdapter;
    EditText searchBox;
    String actfrom;
    ListView listView;
    AlertDialog alertDialog;
    ArrayList<OrderData> list;
    LocationManager locationManager;
    private double currentLongitude,currentLattitude;
    /**
     * Device latitude and longitude as text, posted by fetchNewBookings; they keep their
     * empty-string defaults when no cached fix is read.
     */
    String clat="",clot="",newlat,newlot;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_orders);
        listView=(ListView) findViewById(R.id.tutor_list);
        Intent i=getIntent();

        searchBox=(EditText)findViewById(R.id.search_classes);
        // One progress dialog serves both fetches; each fetch shows it before sending and
        // dismisses it on success, on a parse failure or on a network error.
        alertDialog=new SpotsDialog(this);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The extra must be present. Without it actfrom is null, so equals() throws
        // before any list loads.
        actfrom=i.getStringExtra("actfrom");
        // Only the exact value "main" selects new bookings; any other value, including an empty
        // string, shows the user's own bookings.
        if (actfrom.equals("main"))
        {
            // The fetch starts after the location block below, so it posts the device position.

            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">NEW BOOKINGS</font>"));
        }
        else
        {
            // This mode starts at once, before the location lookup, because its request body
            // carries only the user id.
            fetchMyBookings();
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">MY BOOKINGS</font>"));
        }

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Without location permission the last known position is not read
        Location location = null;
        // Either fine or coarse permission is enough to read the cached fix.
        if (ActivityCompat.checkSelfPermission(NewOrdersActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(NewOrdersActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only the network provider's cached fix is read, and no updates are requested. With no
            // cached fix, clat and clot stay empty.
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            currentLongitude = location.getLongitude();
            currentLattitude=location.getLatitude();
            // String concatenation turns the doubles into decimal text, so a latitude of 12.9716
            // is posted as "12.9716".
            clat = currentLattitude+"";
            clot = currentLongitude+"";
        }
        // The branch held back above starts here; with no fix the request still goes out, carrying
        // empty coordinates.
        if (actfrom.equals("main")) {
            fetchNewBookings();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Loads bookings open to the driver from RequestUrl.NEW_ORDERS, posting a fixed user_status
     * with the device coordinates, and wires search for the result. The request is asynchronous:
     * this method returns at once and the listener fills the list later.
     */
    void fetchNewBookings()
    {
        alertDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestUrl.NEW_ORDERS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is dismissed before parsing, so a malformed reply still
                            // clears it; the catch below dismisses it again.
                            alertDialog.dismiss();
                            // This local list hides the field of the same name, which is never
                            // filled here; the rows live only in the adapter.
                            ArrayList<OrderData> list=new ArrayList<>();
                            JSONArray jsonArray= new JSONArray(response);
                            for(int j=0;j<jsonArray.length();j++){
                                // getString throws JSONException when a key is missing, which ends
                                // the loop and jumps to the catch; rows added in earlier
                                // iterations stay on screen through the adapter already set.
                                JSONObject f=jsonArray.getJSONObject(j);
                                String col_order_id = f.getString("col_order_id");
                                String col_user_id = f.getString("col_user_id");
                                String col_user_lat= f.getString("col_user_lat");
                                String col_user_long= f.getString("col_user_long");
                                String col_driver_id = f.getString("col_driver_id");
                                String col_rig_id= f.getString("col_rig_id");
                                String col_rig_type = f.getString("col_rig_type");
                                String col_order_otp= f.getString("col_order_otp");
                                String col_order_on = f.getString("col_order_on");
                                String col_order_status= f.getString("col_order_status");
                                String col_status =  f.getString("col_status");
                                String col_name= f.getString("col_name");
                                String col_user_number = f.getString("col_user_number");
                                OrderData agentData=new OrderData(col_order_id,col_user_id,col_user_lat,col_user_long,col_driver_id,col_rig_id,col_rig_type,col_order_otp,col_order_on,
                                        col_order_status,col_status,col_name,col_user_number);
                                list.add(agentData);
                                // A new adapter is built and set after each row, so the one left
                                // after the loop holds every row; an empty array sets no adapter
                                // at all.
                                myAdapter = new NewOrdersListAdapter(NewOrdersActivity.this,R.layout.all_agent_adapter,list,"a");
                                listView.setAdapter(myAdapter);
                            }
                            Log.d("agentlist",list.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("agentlist", e.toString());
                            alertDialog.dismiss();
                            Toast.makeText(NewOrdersActivity.this, "Error Occured", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network and HTTP errors only close the dialog; the list stays empty and
                        // no message is shown.
                        alertDialog.dismiss();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_status","1");
                // Volley reads clat and clot when it builds the body. onCreate sets both from the
                // cached location, when there is one, before it starts this fetch.
                params.put("userlat",clat);
                params.put("userlong",clot);

                return params;
            }
        };
        // Adding request to request queue
        Volley.newRequestQueue(this).add(stringRequest);
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {


            }
        });

        // onCreate calls only one of the two fetches, so one watcher is attached per activity; a
        // second call would add a second watcher that filters the same adapter.
        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When user changed the Text
                String newtext="$"+s.toString();
                // The added "$" routes the text to the filter branch that matches customer number
                // or order id, so typing 98 filters with "$98"; until a reply has built myAdapter,
                // keystrokes do nothing.
                if (myAdapter != null) {
                    myAdapter.getFilter().filter(newtext);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Works like fetchNewBookings but posts only the session user's id and lists that driver's own
     * bookings. Parsing, adapter and search wiring are identical, so a change to one usually
     * belongs in both.
     */
    void fetchMyBookings()
    {
        alertDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestUrl.MY_BOOKINGS,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            alertDialog.dismiss();
                            // Same shadowing and per-row adapter rebuild as in fetchNewBookings;
                            // an empty array leaves the list empty and search inactive.
                            ArrayList<OrderData> list=new ArrayList<>();
                            JSONArray jsonArray= new JSONArray(response);
                            for(int j=0;j<jsonArray.length();j++){
                                JSONObject f=jsonArray.getJSONObject(j);
                                String col_order_id = f.getString("col_order_id");
                                String col_user_id = f.getString("col_user_id");
                                String col_user_lat= f.getString("col_user_lat");
                                String col_user_long= f.getString("col_user_long");
                                String col_driver_id = f.getString("col_driver_id");
                                String col_rig_id= f.getString("col_rig_id");
                                String col_rig_type = f.getString("col_rig_type");
                                String col_order_otp= f.getString("col_order_otp");
                                String col_order_on = f.getString("col_order_on");
                                String col_order_status= f.getString("col_order_status");
                                String col_status =  f.getString("col_status");
                                String col_name= f.getString("col_name");
                                String col_user_number = f.getString("col_user_number");
                                OrderData agentData=new OrderData(col_order_id,col_user_id,col_user_lat,col_user_long,col_driver_id,col_rig_id,col_rig_type,col_order_otp,col_order_on,
                                        col_order_status,col_status,col_name,col_user_number);
                                list.add(agentData);
                                myAdapter = new NewOrdersListAdapter(NewOrdersActivity.this,R.layout.all_agent_adapter,list,"a");
                                listView.setAdapter(myAdapter);
                            }
                            Log.d("agentlist",list.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("agentlist", e.toString());
                            alertDialog.dismiss();
                            Toast.makeText(NewOrdersActivity.this, "Error Occured", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // As in the new-bookings fetch, a network error only closes the dialog,
                        // with no message.
                        alertDialog.dismiss();

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The id is read from the static session when Volley builds the body, so
                // MainActivity.session must already be set by then.
                params.put("user_id", MainActivity.session.getUserId());

                return params;
            }
        };
        // Adding request to request queue
        Volley.newRequestQueue(this).add(stringRequest);
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {


            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When user changed the Text
                String newtext="$"+s.toString();
                // Same "$" routing as the new-bookings watcher.
                if (myAdapter != null) {
                    myAdapter.getFilter().filter(newtext);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

}

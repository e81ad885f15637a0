/*
 * Collects registration details and posts them to the register endpoint. On start it loads the
 * state list. Choosing a state loads that state's cities, and choosing a city sets the city id
 * that submission requires. It also reads the last network position, keeps its coordinates as text
 * and fills the address field from a reverse geocode. When the actfrom extra contains "profile",
 * the same form becomes an edit-profile screen with an action bar, a SAVE PROFILE button and fixed
 * field text; otherwise the action bar is hidden. The server's reply is matched as text to pick a
 * toast, a success dialog or an error dialog.
 */
package fenmetec.rajendra.live;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity {

    EditText taddress, tname, tmobile,  temail,  tpincode,tfirmname;
    Button loginButton, regButton;
    Spinner stateSpinner,citySpinner;
    RadioButton btn_selectcompany;
    RadioGroup companyname;
    String TAG="FCM";
    /**
     * stateList, stateNames and stateIds are filled in the same order, so one spinner position
     * indexes all three; position 2 in the spinner is stateList.get(2).
     */
    List <StateModel>stateList = new ArrayList<>();
    List stateNames =new ArrayList();
    List stateIds =new ArrayList();
    /**
     * The three city lists are cleared and refilled on each state choice, in the same order as the
     * state lists.
     */
    List<CityModel>cityList=new ArrayList<>();
    List cityNames =new ArrayList();
    List cityIds =new ArrayList();
    /**
     * stateid and cityid are the ids sent with the registration and stay null until a spinner
     * selection sets them.
     */
    String stateid,cityid;
    ProgressDialog progressDialog;
    TextView welcometxt;

    /**
     * clat and clot carry the coordinates as text for the request and keep their initial values
     * when no position is found.
     */
    String clot="",clat="";
    LocationManager locationManager;
    private double currentLattitude;
    private double currentLongitude;
    String newlat,newlot;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        tname = (EditText) findViewById(R.id.reg_name);
        tpincode=(EditText)findViewById(R.id.reg_user_pincode);
        tmobile=(EditText)findViewById(R.id.reg_mobile);
        temail=(EditText)findViewById(R.id.reg_email);
        regButton = (Button) findViewById(R.id.reg_button);
        taddress=(EditText)findViewById(R.id.reg_address);
        tfirmname=(EditText)findViewById(R.id.tfirmname);
        welcometxt=(TextView)findViewById(R.id.welcometxt);
        Intent intent=getIntent();
        String actfrom=intent.getStringExtra("actfrom");
        stateSpinner=(Spinner)findViewById(R.id.spinner2);
        citySpinner=(Spinner)findViewById(R.id.spinner3);

        // The state list is requested before the listener below is attached. The reply is
        // delivered later on the main thread, so the listener is already in place when the adapter
        // is set.
        getstates();
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection starts a new city request for that state. Setting an adapter
                // makes a spinner select its first item, so the first state's cities load as soon
                // as the state list arrives.
                getcities(stateList.get(position).getCol_state_id());
                stateid=stateList.get(position).getCol_state_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes cityList because the city names were built from it in the same
                // order.
                cityid=cityList.get(position).getCol_city_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without a permission or a cached position, the form opens with no position and no address.
        Location gpsLocation = null;
        if (ActivityCompat.checkSelfPermission(RegistrationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(RegistrationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Only the network provider's cached fix is read and no updates are requested, so the
            // position may be old or absent.
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (gpsLocation != null) {
            currentLongitude = gpsLocation.getLongitude();
            currentLattitude =gpsLocation.getLatitude();

            // Concatenation gives the decimal text of the double; for example, 12.5 becomes
            // "12.5".
            clat=""+currentLattitude;
            clot=""+currentLongitude;

            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(this, Locale.getDefault());
            try {
                // Asks for at most one result. An empty list makes get(0) throw
                // IndexOutOfBoundsException, which is caught below along with an IOException from
                // the lookup, and either way the address field is left as it was.
                addresses = geocoder.getFromLocation(currentLattitude, currentLongitude, 1);
                String address = addresses.get(0).getAddressLine(0);
                taddress.setText(address);
                addresses.get(0).getLocality();
                addresses.get(0).getAdminArea();
                addresses.get(0).getCountryName();
                addresses.get(0).getPostalCode();
                addresses.get(0).getFeatureName();
            } catch (IOException | IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // Only attaches the submit listener; nothing is sent until the button is tapped.
        registeruser();
        // Any extra containing "profile", such as "profile" or "myprofile", switches the screen to
        // edit mode.
        if(actfrom.contains("profile")){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">EDIT PROFILE</font>"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            regButton.setText("SAVE PROFILE");
            welcometxt.setText("EDIT PROFILE");
            // Edit mode fills the form with these fixed strings; no profile request is made here.
            tname.setText("Test User");
            tpincode.setText("000000");
            temail.setText("user@mail.example");
            tmobile.setText("1234567898");
            taddress.setText("1 Sample Road, Sample City");
            tfirmname.setText("SAMPLE RIGS");
        }
        else{
            // Registration mode shows no action bar, so the up arrow handled in
            // onOptionsItemSelected appears only in edit mode.
            getSupportActionBar().hide();
        }
    }

    private void registeruser() {
        regButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // cityid is set once the cities of the selected state have loaded.
                if (cityid == null) {
                    Toast.makeText(RegistrationActivity.this, "Please select state and city", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendRegistration();

            }
        });
    }
    /**
     * The field values are read in getParams when Volley builds the request body, not at the
     * moment the button is tapped.
     */
    private void sendRegistration() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestUrl.REGISTER,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                            Log.d("register_response",s);
                            // The checks run in order, and the first two use contains, so a reply
                            // holding both "already" and "success" counts as already registered.
                            // Only an exact "error" reply shows the error dialog, and any other
                            // text shows nothing.
                            if(s.contains("already")){
                                Toast.makeText(RegistrationActivity.this, "Mobile Number Already Registered", Toast.LENGTH_SHORT).show();
                            }
                            else if(s.contains("success")){
                                SweetAlertDialog pDialog=new SweetAlertDialog(RegistrationActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                                pDialog.setTitleText("Registration Success");
                                pDialog.setContentText("Please wait for admin approval");
                                pDialog.show();
                                // Whenever the dialog closes, this listener clears the name,
                                // pincode, mobile and email fields and then ends the screen.
                                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        tname.setText("");
                                        tpincode.setText("");
                                        tmobile.setText("");
                                        temail.setText("");
                                        finish();
                                    }
                                });
                            }
                            else if (s.equals("error")) {
                                final SweetAlertDialog pDialog=new SweetAlertDialog(RegistrationActivity.this, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("Error Occured");
                                pDialog.setContentText("Something went\n Wrong.");
                                pDialog.show();
                                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        pDialog.dismissWithAnimation();
                                        // Closing the error dialog also ends the screen, so the
                                        // user has to open the form again to retry.
                                        finish();
                                    }
                                });
                            }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // No progress dialog is assigned in this class, so the null check keeps
                        // this handler from throwing.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(RegistrationActivity.this,volleyError.getMessage(),Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Adding parameters to request
                Map<String, String> params1 = new HashMap<String, String>();
                params1.put("sname", tname.getText().toString());
                // The pincode field's text is sent under the spassword key.
                params1.put("spassword",tpincode.getText().toString());
                params1.put("smobile", tmobile.getText().toString());
                params1.put("semail",temail.getText().toString());
                // stateid is the latest state selection; cityid was checked for null before
                // sending.
                params1.put("stateid",stateid);
                params1.put("saddress",taddress.getText().toString());
                params1.put("tfirmname",tfirmname.getText().toString());
                params1.put("cityid",cityid);
                // This request sends user_type 4, while the code requests in the OTP screens send
                // 3.
                params1.put("user_type","4");
                params1.put("user_lat",clat);
                params1.put("user_long",clot);

                //returning parameter
                return params1;
            }
        };

        //Adding the string request to the queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    /**
     * Posts user_status 1 and expects a JSON array of objects with col_state_id and state_name,
     * each turned into a StateModel. It runs once from onCreate and stateList is only appended to,
     * so the lists hold one copy of each state.
     */
    private void getstates() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestUrl.STATELIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray response1 = new JSONArray(s);

                    for (int i = 0; i < response1.length(); i++) {

                        JSONObject jsonObject = response1.getJSONObject(i);
                        String col_state_id = jsonObject.getString("col_state_id");
                        String state_name = jsonObject.getString("state_name");
                        stateList.add(new StateModel(col_state_id, state_name));

                    }
                    // A second pass copies names and ids in list order, which keeps spinner
                    // positions aligned with stateList.
                    for (int j = 0; j < stateList.size(); j++) {
                        stateNames.add(stateList.get(j).getState_name());
                        stateIds.add(stateList.get(j).getCol_state_id());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegistrationActivity.this,
                            android.R.layout.simple_spinner_dropdown_item, stateNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    stateSpinner.setAdapter(adapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("agentlist",e.toString());
                    Toast.makeText(RegistrationActivity.this, "Error Occured", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network failure the state spinner stays empty, so no city can be chosen.
                Toast.makeText(RegistrationActivity.this, "Error Occured", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("user_status", "1");
                return parameters;
            }


        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    /**
     * stateId is final so the anonymous request can read it in getParams. Each call posts state_id
     * and rebuilds all three city lists from the reply.
     */
    private void getcities(final String stateId) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,RequestUrl.CITYLIST, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray response = new JSONArray(s);

                    // drop the cities of a previously selected state
                    cityList.clear();
                    cityNames.clear();
                    cityIds.clear();
                    for (int i = 0; i < response.length(); i++) {

                        JSONObject jsonObject = response.getJSONObject(i);
                        String col_city_id = jsonObject.getString("col_city_id");
                        String city_name = jsonObject.getString("city_name");
                        String state_id = jsonObject.getString("state_id");
                        cityList.add(new CityModel(col_city_id, city_name, state_id));

                    }
                    Log.d("cities",cityList.toString());
                    for (int j = 0; j < cityList.size(); j++) {
                        cityNames.add(cityList.get(j).getCity_name());
                        cityIds.add(cityList.get(j).getCol_city_id());
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegistrationActivity.this,
                            android.R.layout.simple_spinner_dropdown_item, cityNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // Replacing the adapter makes the spinner select its first city, which sets
                    // cityid.
                    citySpinner.setAdapter(adapter);
                } catch (JSONException e) {
                    // After a parse failure the spinner keeps its previous adapter and cityid
                    // keeps its previous value.
                    e.printStackTrace();
                    Log.d("agentlist",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("state_id", stateId);
                return parameters;
            }


        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * The up arrow is enabled only in edit-profile mode, and tapping it closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

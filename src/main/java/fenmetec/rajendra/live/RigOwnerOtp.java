/*
 * Verifies a rig owner by one-time code. On start it stores the docstatus extra as the session
 * user id along with the rig id, then asks the server to send a code for that rig. The reply's otp
 * value, unless it is "invalid", becomes the code the pin field must match. A match queues a
 * request linking docstatus to the rig, then opens the main screen with docstatus as user_id and
 * closes this one.
 */
package fenmetec.rajendra.live;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RigOwnerOtp extends AppCompatActivity implements View.OnClickListener{
    TextView txtotp;
    /**
     * otp stays null until the send request's reply arrives, and String.equals returns false for
     * null, so every entry is rejected until then.
     */
    String otp;
    Button btn_continue;
    EditText pin;
    String mobilenumber,docstatus,rig_id;
    static String pinentered;
    ProgressDialog progressDialog;
    Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        txtotp=findViewById(R.id.otptxt);
        progressDialog=new ProgressDialog(RigOwnerOtp.this);
        Intent intent=getIntent();
        mobilenumber=intent.getStringExtra("mobilenumber");
        docstatus=intent.getStringExtra("docstatus");
        rig_id=intent.getStringExtra("rig_id");
        session = new Session(this);
        session.setUserId(docstatus);
        // The session gets the user id and rig id before any code is sent or checked, so both are
        // stored even if verification fails.
        session.setRigId(rig_id);
        pin=findViewById(R.id.otppin);
        pin.requestFocus();
        btn_continue = (Button) findViewById(R.id.btnContinue);
        getSupportActionBar().hide();
        // The code is requested on every creation of this screen, including re-creation after a
        // configuration change.
        sendOwnerOtp();
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOtp();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }



    /**
     * Posts rig_id and user_type 3, and both reply paths dismiss the wait dialog. Unlike the
     * mobile-number resend, a successful reply shows no message.
     */
    private void sendOwnerOtp() {
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, RequestUrl.SEND_OTP_TO_RIG_OWNER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    final String otp1;
                    JSONArray Data = new JSONArray(response);
                    JSONObject dataObject = Data.getJSONObject(0);
                    otp1 = dataObject.getString("otp");
                    // The reply is read as a JSON array whose first object must also hold
                    // docstatus and terms_status, or the error toast is shown and otp stays unset.
                    dataObject.getString("docstatus");
                    dataObject.getString("terms_status");

                    if (!otp1.equals("invalid")) {
                        otp = otp1;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RigOwnerOtp.this, "Getting error.", Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(RigOwnerOtp.this, "Getting error.", Toast.LENGTH_LONG).show();
                Log.e("userloginactivity", "getting exception" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("rig_id", rig_id);
                param.put("user_type", "3");
                Log.e("loginactivityparam", "" + param);
                return param;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(RigOwnerOtp.this);
        requestQueue.add(stringRequest1);
    }
    /**
     * allot_rig only queues its request, so MainActivity starts and this screen finishes without
     * waiting for the reply.
     */
    private void checkOtp(){
        pinentered=pin.getText().toString();
        if(pinentered.equals(otp)){
            allot_rig();
            Intent i=new Intent(RigOwnerOtp.this,MainActivity.class);
            i.putExtra("user_id", docstatus);
            startActivity(i);
            finish();
        }
        else{
            Toast.makeText(RigOwnerOtp.this, "Invalid otp", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Posts docstatus as user_id together with rig_id; success and failure are only written to the
     * log.
     */
    private void allot_rig(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestUrl.ALLOT_RIG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("responseofallotrig", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("userloginactivity","getting exception"+error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param= new HashMap<>();
                // Concatenating with "" turns a null id into the text "null" rather than a null
                // map value.
                param.put("user_id", ""+docstatus);
                param.put("rig_id", ""+rig_id);
                return param;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(RigOwnerOtp.this);
        requestQueue.add(stringRequest);
    }
}

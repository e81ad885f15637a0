/*
 * Verifies a one-time code for a mobile number. The expected code, mobile number, document status,
 * terms status and driver_of value arrive as intent extras, and the code typed into the pin field
 * is compared on the device with the stored code. Resending posts the mobile number to the login
 * endpoint and replaces the stored code with the one in the reply. On a match the session is
 * flagged and the user moves on to the terms screen or the rigs list, depending on the terms
 * status, with docstatus and driver_of passed along.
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

public class OtpActivity extends AppCompatActivity implements View.OnClickListener{


    TextView txtotp;
    Button btn_continue;
    EditText pin;
    static String pinentered;
    TextView btnForgot;
    /**
     * otp holds the code to match. It starts as the intent extra and is overwritten by each
     * successful resend, so after a resend a code from an earlier send no longer matches.
     */
    String otp,mobilenumber,docstatus,terms_status;
    Session session;
    ProgressDialog progressDialog;
    String driver_of;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        txtotp=findViewById(R.id.otptxt);
        Intent intent=getIntent();
        mobilenumber=intent.getStringExtra("mobilenumber");
        otp=intent.getStringExtra("otp");
        docstatus=intent.getStringExtra("docstatus");
        terms_status=intent.getStringExtra("terms_status");
        progressDialog=new ProgressDialog(this);
        session = new Session(this);
        // The document status extra is saved in the session as the user id before any code is
        // checked, so it is stored even if verification never succeeds.
        session.setUserId(docstatus);
        driver_of=intent.getStringExtra("driver_of");
        txtotp.setText("OTP has been sent to\nyour mobile number\n"+mobilenumber);
         btn_continue = (Button) findViewById(R.id.btnContinue);
        pin=findViewById(R.id.otppin);
        pin.requestFocus();
        btn_continue.setOnClickListener(this);
        btnForgot=findViewById(R.id.btnForgot);
        btnForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp();
            }
        });
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContinue:
                checkOtp();
                break;

        }
    }



    /**
     * Shows the wait dialog, then posts umobile and user_type 3, and both reply paths dismiss the
     * dialog. The reply is parsed as a JSON array whose first object carries otp. The literal
     * "invalid" keeps the current code and shows no message; any other value becomes the code to
     * match.
     */
    private void resendOtp() {
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, RequestUrl.USER_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    progressDialog.dismiss();
                    final String otp1;
                    JSONArray Data = new JSONArray(response);
                    JSONObject dataObject = Data.getJSONObject(0);
                    otp1 = dataObject.getString("otp");
                    dataObject.getString("docstatus");
                    dataObject.getString("terms_status");
                    if (!otp1.equals("invalid")) {
                            otp = otp1;
                            Toast.makeText(OtpActivity.this, "Otp Successfully Sent", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(OtpActivity.this, "Getting error.", Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(OtpActivity.this, "Getting error.", Toast.LENGTH_LONG).show();
                Log.e("userloginactivity", "getting exception" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("umobile", mobilenumber);
                param.put("user_type", "3");
                Log.e("loginactivityparam", "" + param);
                return param;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(OtpActivity.this);
        requestQueue.add(stringRequest1);
    }
    /**
     * Plain string equality decides the match, so surrounding spaces fail, and a null stored code
     * rejects every entry. For example, typed "1234" against a stored "1234" passes, while " 1234"
     * does not.
     */
    private void checkOtp(){
        pinentered=pin.getText().toString();
        if(pinentered.equals(otp)){
            session.setPreferenceTrueOrFlase("true");
            // Only the exact text "0" opens the terms screen; any other terms status goes straight
            // to the rigs list.
            if(terms_status.equals("0")){ //not accepted the terms&conditions
                Intent intent1=new Intent(OtpActivity.this,TermsActivity.class);
                intent1.putExtra("docstatus",docstatus);
                intent1.putExtra("driver_of",driver_of);
                startActivity(intent1);
                // finish drops this screen, so Back from the next screen does not return to code
                // entry.
                finish();
            }
            else{//already accepted terms&conditions
                Intent intent1=new Intent(OtpActivity.this,RigsList.class);
                intent1.putExtra("docstatus",docstatus);
                intent1.putExtra("driver_of",driver_of);
                startActivity(intent1);
                finish();
            }
        }
        else{
            Toast.makeText(OtpActivity.this, "Invalid otp", Toast.LENGTH_SHORT).show();
        }
    }
}

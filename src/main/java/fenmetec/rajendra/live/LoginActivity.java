/*
 * Posts the typed mobile number to the login endpoint and reads the first object of the JSON array
 * it returns. An "otp" of "invalid" stops with a toast; otherwise the number, the OTP and three
 * status fields go to OtpActivity. The register button opens RegistrationActivity marked as coming
 * from login.
 */
package fenmetec.rajendra.live;

import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONArray;

/** The start: the driver's mobile number gets an OTP, which the OTP screen checks. */
public class LoginActivity extends AppCompatActivity {

    EditText mobile;
    Button btnLogin, btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobile = findViewById(R.id.mobile);
        btnLogin = findViewById(R.id.btnLogin);
        btnRegister = findViewById(R.id.btnRegister);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOtp();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                // MainActivity opens the same screen with "profile" instead; this extra is the
                // only difference between the two launches.
                intent.putExtra("actfrom", "login");
                startActivity(intent);
            }
        });
    }

    private void sendOtp() {
        // Read once at tap time and captured by both the listener and getParams, so later edits to
        // the box do not change this request.
        final String mobilenumber = mobile.getText().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, RequestUrl.USER_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply of [{"otp":"invalid"}] ends at the toast below; a reply that is not
                    // an array, or is an empty one, throws JSONException and nothing happens
                    // beyond the stack trace.
                    JSONObject dataObject = new JSONArray(response).getJSONObject(0);
                    String otp = dataObject.getString("otp");
                    if (otp.equals("invalid")) {
                        Toast.makeText(LoginActivity.this, "Mobile number not registered", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(LoginActivity.this, OtpActivity.class);
                    intent.putExtra("mobilenumber", mobilenumber);
                    intent.putExtra("otp", otp);
                    // getString throws if any of these keys is absent, which lands in the catch
                    // and skips starting OtpActivity.
                    intent.putExtra("docstatus", dataObject.getString("docstatus"));
                    intent.putExtra("terms_status", dataObject.getString("terms_status"));
                    intent.putExtra("driver_of", dataObject.getString("driver_of"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this, "Getting error.", Toast.LENGTH_LONG).show();
                Log.e("userloginactivity", "getting exception" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("umobile", mobilenumber);
                // Sent with every login request alongside the number, always with the same value.
                param.put("user_type", "3");
                return param;
            }
        };
        Volley.newRequestQueue(this).add(stringRequest);
    }
}

/*
 * Runs in two steps on one screen. onCreate reads the number saved in the app's shared
 * preferences, sends the code at once and keeps the returned verification id. The verify button
 * checks the typed code against that id, and only on a match does it swap the code panel for the
 * password panel. The save button checks the two password fields and posts the new password with
 * the number. The number and id are fields the click handlers share, so both handlers rely on
 * onCreate having filled them.
 */
package net.brivaria.enin9diet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import phoneauth.PhoneAuthService;

/**
 * Forgot password, after ForgotPassword has checked the number: verifies MOBILE_NUMBER by an SMS
 * code, then takes a new password and posts it to resetPassword; on success it closes, back to
 * ForgotPassword, whose "Back to sign in" leads on to sign-in.
 */
public class FirebasePhoneAuthentication extends AppCompatActivity {

    /**
     * Preference key the number is read under; a missing entry gives an empty string.
     */
    private static final String MOBILE_NUMBER = "MOBILE_NUMBER";

    String mobile_number, verification_id;
    EditText et_code, et_password, et_confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_authentication_screen);
        SharedPreferences sharedPrefs = getSharedPreferences("net.brivaria.enin9diet", MODE_PRIVATE);
        mobile_number = sharedPrefs.getString(MOBILE_NUMBER, "");
        ((TextView) findViewById(R.id.tv_mobile)).setText(getString(R.string.phone_auth_code_sent, mobile_number));
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        // The id returned here is what verify checks against later, so a code is sent once per
        // onCreate; recreating the activity sends a new one.
        verification_id = PhoneAuthService.sendCode(mobile_number);

        findViewById(R.id.btn_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A wrong code keeps the code panel visible so the user can try again.
                if (PhoneAuthService.verify(verification_id, et_code.getText().toString())) {
                    findViewById(R.id.ll_code).setVisibility(View.GONE);
                    findViewById(R.id.ll_password).setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(FirebasePhoneAuthentication.this, getString(R.string.phone_auth_wrong_code), Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = et_password.getText().toString();
                // The empty check ignores spaces, but the match check compares the raw text, so
                // the confirmation must equal the password character for character.
                if (AppHelper.isEmpty(et_password)) {
                    Toast.makeText(FirebasePhoneAuthentication.this, getString(R.string.please_enter_password), Toast.LENGTH_LONG).show();
                } else if (!password.equals(et_confirm_password.getText().toString())) {
                    Toast.makeText(FirebasePhoneAuthentication.this, getString(R.string.confirm_password_and_password_dont_match), Toast.LENGTH_LONG).show();
                } else {
                    call_api_reset_password(password);
                }
            }
        });
    }

    private void call_api_reset_password(String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("mobile_number", mobile_number);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://service.example/api/v1/user/resetPassword", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject root) {
                try {
                    // The server's message is shown whatever the status; only status 200 closes
                    // the screen, and a missing message or status key falls into the catch with
                    // the screen left open.
                    Toast.makeText(FirebasePhoneAuthentication.this, root.getString("message"), Toast.LENGTH_LONG).show();
                    if (root.getInt("status") == 200) finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; the user gets no message.
                Log.e("VOLLEY", error.toString());
            }
        });
        // Not cached, so each save reaches the server.
        request.setShouldCache(false);
        MySingleton.getInstance(this).addToRequestQueue(request);
    }
}

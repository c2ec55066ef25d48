/*
 * Lets a user who forgot a password enter a mobile number and checks it with the server before
 * phone verification. The forgot-password button rejects an empty field; otherwise it shows a
 * progress dialog and sends a GET with the number. A JSON reply with status 200 saves the number
 * under MOBILE_NUMBER in shared preferences and starts FirebasePhoneAuthentication, while any
 * other status shows the server's message. The sign-in button stacks SignInFragment over this
 * screen. onCreateView must run before either button is pressed, since it sets the context, editor
 * and fragment manager the handlers use.
 */
package net.brivaria.enin9diet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends Fragment {

    private static final String MOBILE_NUMBER = "MOBILE_NUMBER";
    View rootView;
    String mobile, json_url, context;
    Button btn_forgot_password, btn_signin;
    TextView toolbarTextView, tv_content;
    EditText et_mobile;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    ProgressDialog pd;
    FragmentManager fragmentManager;
    String title, content;
    Context ctx;
    String language;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible while already resumed, onResume runs again; if it is
        // not yet resumed, the normal lifecycle calls onResume later.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
        }
    }
    public ForgotPassword() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.forgot_password_screen,
                container, false);

        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        initViews();

        // The toolbar title lives in the activity's layout rather than rootView, so it is looked
        // up through the activity; the cast needs the host to be an AppCompatActivity.
        toolbarTextView = (TextView)((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.forgot_password_title));

        return rootView;
    }

    private void initViews() {

        btn_forgot_password = (Button) rootView.findViewById(R.id.btn_forgot_password);
        btn_signin = (Button) rootView.findViewById(R.id.btn_signin);
        et_mobile = (EditText) rootView.findViewById(R.id.et_mobile);

        btn_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When AppHelper.isEmpty reports the field empty, the user gets a toast and an
                // error on the field, and no request is sent.
                if(AppHelper.isEmpty(et_mobile)) {
                    Toast.makeText(ctx, ctx.getString(R.string.mobile_is_required), Toast.LENGTH_SHORT).show();
                    et_mobile.setError(ctx.getString(R.string.please_enter_mobile));
                } else {
                    try {
                        call_api_checkValidMobileNumber();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignInFragment newFragment = new SignInFragment();
                Bundle b = new Bundle();
                newFragment.setArguments(b);
                FragmentTransaction transaction  =fragmentManager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                // add rather than replace keeps this screen under the new one, and the back stack
                // entry lets Back pop SignInFragment and show this screen again.
                transaction.add(R.id.content_container, newFragment);
                transaction.addToBackStack(null).commit();
            }
        });
    }

    private void call_api_checkValidMobileNumber() throws JSONException {
        // The number is kept in a field at send time and the success handler saves this field, so
        // a later click that starts another request overwrites it.
        mobile = et_mobile.getText().toString();
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // The user can cancel the dialog, which only hides it; the request still runs and its
        // handlers still call dismiss.
        pd.setCancelable(true);
        pd.show();
        // Uri.encode escapes the number for the query string, so "+1 555" is sent as "%2B1%20555".
        json_url = "https://backend.example/api/v1/user/checkValidMobileNumber?mobile_number=" + Uri.encode(mobile);
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("mobile_number", mobile);
        // Built once and final so the anonymous request's getBody can return the same JSON text
        // each time it is asked.
        final String requestBody = jsonBody.toString();

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, json_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String msg = "";
                // Each click creates a new ProgressDialog, and each is dismissed when its reply
                // comes; a reply that comes after the screen has left stops here.
                pd.dismiss();
                if (!isAdded()) return;
                Log.d("DEBUGAPI", "Forgot Password API >>> "+response);

                JSONObject jsonObj_ = null;
                try {

                    jsonObj_ = new JSONObject(response);
                    // A body that is not JSON leaves jsonObj_ null, and the user is told the
                    // request failed.
                    msg = jsonObj_.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If only "message" is missing, jsonObj_ is already set, so processing goes on
                // with msg empty.
                if (jsonObj_ == null) {
                    Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                // A reply without an integer "status" makes getInt throw; the exception is only
                // logged, so the user sees nothing beyond the dismissed dialog.
                int status_code = 0;
                try {
                    status_code = jsonObj_.getInt("status");
                    if(status_code == 200)
                    {
                        editor.putString(MOBILE_NUMBER, mobile);

                        // commit writes the number synchronously, so it is stored before the
                        // verification activity starts.
                        editor.commit();

                        Intent i = new Intent(ctx, FirebasePhoneAuthentication.class);
                        // The "context" extra carries this screen's name, "ForgotPassword", to the
                        // started activity.
                        i.putExtra("context", "ForgotPassword");
                        startActivity(i);


                    } else {

                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are logged, the progress dialog is dismissed and the
                // user is told the request failed.
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Returns the JSON text as UTF-8 bytes; every Java platform supports UTF-8, so
                    // the null from the catch does not occur in practice.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        // Caching is off, so every click reaches the server rather than reusing an earlier reply.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
}

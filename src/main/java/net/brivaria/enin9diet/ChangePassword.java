/*
 * Sends a password change for the signed-in user and shows its result. onCreateView reads the
 * token, login flag and profile image from the app's private SharedPreferences, then initViews
 * binds the form and attaches the button listener. A tap runs the field checks in order and, only
 * when all pass, call_api_change_password posts JSON through the MySingleton request queue. On
 * status 200 the content container is swapped for EditProfile. Any other status only shows a
 * message and keeps this screen.
 */
package net.brivaria.enin9diet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Fragment {

    View v;
    String context , title , json_url , content ,id  , language;

    private static final String API_TOKEN = "API_TOKEN";
    private static final String USER_ID = "USER_ID";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String PROFILE_IMAGE = "PROFILE_IMAGE";
    
    FragmentManager fragmentManager ;

    TextView toolbarTextView , tv_content ;
    Button btn_change_password ;
    EditText et_new_password , et_current_password , et_confirm_password ;
    ImageView iv_profile;

    /**
     * api_token stays null when no token was stored, because getString is called with a null
     * default. The three password strings are only filled when a request is about to be sent.
     */
    String api_token = "" , new_password , current_password , confirm_password , profile_image ;
    /**
     * Only the value 1, together with a stored USER_ID, makes the profile image load; 0 is the
     * default when the key is absent.
     */
    int logged_in_status = 0 ;

    // Shared Preferences
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    
    // app context
    Context ctx;

    // Progress
    ProgressDialog pd;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.change_password_screen, container, false);

        ctx = getActivity() ;

        // Shared preferences
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);

        // If the token is null, JSONObject.put removes the api_token key, so the request body is
        // then sent without it.
        api_token = sharedPrefs.getString(API_TOKEN,null);

        logged_in_status = sharedPrefs.getInt(LOGGED_IN_STATUS,0);

        editor = sharedPrefs.edit();

        // Fragment Manager
        fragmentManager = getFragmentManager() ;

        // The profile image URL is read only for a logged-in user, and initViews relies on it
        // being set before it is called.
        if(sharedPrefs.contains(USER_ID) && logged_in_status == 1) {
            profile_image = sharedPrefs.getString(PROFILE_IMAGE,null);
        }
        initViews();

        // The toolbar title view belongs to the hosting activity, so this cast requires an
        // AppCompatActivity host.
        toolbarTextView =  ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.change_password));

        return v;
    }

    private void initViews() {

        btn_change_password = v.findViewById(R.id.btn_change_password);
        et_new_password = v.findViewById(R.id.et_new_password);
        et_current_password = v.findViewById(R.id.et_current_password);
        et_confirm_password = v.findViewById(R.id.et_confirm_password);
        iv_profile = v.findViewById(R.id.iv_profile);

        // Picasso is only asked to load when AppHelper reports a non-empty URL. Otherwise the
        // layout's own image stays in place.
        if(!AppHelper.isEmptyString(profile_image)){
            Picasso.get().load(profile_image).into(iv_profile);
        }

        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in a fixed order and only the first failure is reported. For
                // example, if both current and new are blank, only the current-password error
                // shows. Matching new and confirm uses exact string equality, so "abc" and "abc "
                // differ.
                if (AppHelper.isEmpty(et_current_password)) {
                    Toast.makeText(ctx, ctx.getString(R.string.current_password_required), Toast.LENGTH_SHORT).show();
                    et_current_password.setError(ctx.getString(R.string.please_enter_your_current_password));

                } else if (AppHelper.isEmpty(et_new_password)) {

                    Toast.makeText(ctx, ctx.getString(R.string.new_password_required), Toast.LENGTH_SHORT).show();
                    et_new_password.setError(ctx.getString(R.string.please_enter_your_new_password));

                } else if (AppHelper.isEmpty(et_confirm_password)){

                    Toast.makeText(ctx, ctx.getString(R.string.confirm_password_required), Toast.LENGTH_SHORT).show();
                    et_confirm_password.setError(ctx.getString(R.string.please_enter_confirm_new_password));

                } else if(!et_new_password.getText().toString().equals(et_confirm_password.getText().toString())) {

                    Toast.makeText(ctx, ctx.getString(R.string.new_confirm_password_dont_match), Toast.LENGTH_SHORT).show();

                } else {

                    // A JSONException while building the body is only logged, and no request is
                    // sent.
                    try {
                        call_api_change_password();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void call_api_change_password() throws JSONException {

        // The texts are read again here rather than reused from the validation step.
        new_password = et_new_password.getText().toString() ;
        current_password = et_current_password.getText().toString() ;
        confirm_password = et_confirm_password.getText().toString() ;

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // The dialog is cancelable, but dismissing it does not cancel the queued request.
        pd.setCancelable(true);
        pd.show();

        // Only current_password and the new password (under the key "password") are sent. The
        // confirm field is checked locally and never leaves the device.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        jsonBody.put("current_password", current_password );
        jsonBody.put("password", new_password);
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example/api/v1/user/changePassword",
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        // Runs on the main thread once Volley gets a reply. The spinner is
                        // dismissed before the body is parsed; a reply that comes after the screen
                        // has left stops here.
                        pd.dismiss();
                        if (!isAdded()) return;

                        Log.d("DEBUGAPI", "Change Password >>> " + response);
                        JSONObject jsonObject = null;
                        String message = "";
                        try {
                            // If the "message" lookup fails, message stays empty and the
                            // exception is only logged; a body that is not JSON is told as a
                            // failed request.
                            jsonObject = new JSONObject(response);
                            message = jsonObject.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonObject == null) {
                            Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {

                            if (jsonObject.getInt("status") == 200) {

                                // An Arabic locale shows the bundled success string instead of the
                                // server's message. Other locales show the message returned by the
                                // server.
                                if (AppHelper.isAr(ctx)) {
                                    Toast.makeText(getActivity(), ctx.getResources().getString(R.string.change_password_success), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }

                                // Go to the Profile Fragment
                                Fragment fragment = new EditProfile();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                ft.setCustomAnimations(
                                        android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right,
                                        android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right);
                                // replace plus addToBackStack lets the back button return to this
                                // form after the profile screen opens.
                                ft.replace(R.id.content_container, fragment).addToBackStack(null).commitAllowingStateLoss();

                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are logged, the spinner is dismissed and the user is
                // told the request failed.
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Together with getBody, this makes Volley send the prepared JSON string as a
                // UTF-8 body.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes the body built before the request was created. An encoding failure
                    // is logged and yields a null body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Caching is off so every tap reaches the server.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


}

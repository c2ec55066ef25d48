/*
 * Shows a sign-in screen, checks that mobile number and password are filled in, and posts them
 * with a Firebase messaging token as JSON using Volley. onCreateView loads saved preferences,
 * starts an asynchronous token fetch and calls initViews, which wires the buttons; the sign-in
 * button leads to call_api_signin, whose response listener does the rest of the work. On a status
 * of 200 the listener copies the returned user profile and counters into SharedPreferences, sets
 * the logged-in flags, and replaces the content and menu containers. State shared across these
 * steps is the preferences file and editor, fcm_token, the "context" argument and the progress
 * dialog. onCreateView must run before any click, because ctx, sharedPrefs and fragmentManager are
 * assigned there.
 */
package net.brivaria.enin9diet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that expects its host activity layout to contain content_container, menu_container,
 * fl_drawer, ll_menu_root_1 and toolbar_title; every screen change here replaces one of those
 * containers through the host's fragment manager.
 */
public class SignInFragment extends Fragment {


    /**
     * Root view inflated in onCreateView; initViews finds its widgets through this field, so it
     * must be assigned before initViews runs.
     */
    View v;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so any input
     * comes in through setArguments rather than constructor parameters.
     */
    public SignInFragment() {
        // Required empty public constructor
    }

    /**
     * Value of the optional "context" argument; only "notification" (case ignored) sends a
     * successful sign-in to NotificationsFragment, and anything else, including the default empty
     * string, leads to QuickView.
     */
    String context = "";
    /**
     * Host activity captured in onCreateView and used for strings, toasts and the preferences
     * file.
     */
    Context ctx;
    /**
     * Taken once in onCreateView and reused by the click handlers and by the login response
     * listener.
     */
    FragmentManager fragmentManager;
    Button btn_signup,btn_forgot_password,btn_signin,btn_continue_as_guest;
    TextView tv_signup,tv_signin,tv_forgot_password,toolbarTextView,tv_content;
    EditText et_mobile,et_password;
    FrameLayout fl_drawer;
    String language;

    String json_url;

    /**
     * Loaded from the USER_ACCOUNT_VERIFIED preference when the view is created, 0 if the key is
     * absent; a successful login writes 1 to the preference, not to this field.
     */
    int user_account_verified = 0;
    /**
     * fcm_token starts empty, is first filled from the saved preference and is then overwritten by
     * the Firebase callback; whichever value it holds when sign-in is tapped is the one sent to
     * the server.
     */
    String content, fcm_token = "";

    /**
     * When paging makes this fragment visible while it is already resumed, onResume is called
     * again so its menu-hiding step also runs for the page that actually became visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleHint) {
        super.setUserVisibleHint(isVisibleHint);
        if (isVisibleHint && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An instance that is resumed but off screen returns here, so it does not hide the host's
        // menu on behalf of another page.
        if (!getUserVisibleHint()) {
            return;
        }

        // Hides the host's menu row while sign-in is showing; the cast and the call assume the
        // activity layout contains this id.
        LinearLayout ll_menu_root_1 = (LinearLayout) getActivity().findViewById(R.id.ll_menu_root_1);
        ll_menu_root_1.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.sign_in_screen, container, false);
        // Assigned before every use below, since the preference and string lookups all go through
        // ctx.
        ctx = getActivity();

        // Arguments are optional; without them context keeps its empty default and the QuickView
        // route is taken after login.
        if (getArguments() != null) {
            context = getArguments().getString("context");
            Log.d("DEBUGAPI", "Context >>>" + context);
        }

        // Opens the preferences file by fixed name; all the keys declared below are read from and
        // written to this same file.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
        user_account_verified = sharedPrefs.getInt(USER_ACCOUNT_VERIFIED, 0);

        // The last saved token acts as a fallback, so a sign-in tapped before the Firebase request
        // finishes, or after it fails, still sends a token, or an empty string if none was ever
        // saved.
        fcm_token = sharedPrefs.getString(FCM_TOKEN, "");

        // The token request is asynchronous: on failure it only logs and the saved token stays in
        // use; on success it replaces the field and persists the new value.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("DEBUGAPI", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        fcm_token = task.getResult().getToken();
                        editor.putString(FCM_TOKEN, fcm_token);
                        editor.commit();

                        // Log
                        Log.d("DEBUGAPI", "Token >>" + fcm_token);
                    }
                });
        // Logs only the previously saved value, because the fresh token has not arrived at this
        // point.
        Log.d("DEBUGAPI", "FCM_TOKEN >>>>" + fcm_token);

        // Field editor used by the token callback; the login response builds its own local editor
        // from the same preferences.
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        // initViews needs v, ctx and fragmentManager, so it is called only after all three are
        // set.
        initViews();

        // The toolbar title lives in the activity layout, not in v, so it is looked up through the
        // activity.
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.sign_in_caps));


        return v;
    }

    /**
     * Hides the host's drawer frame, finds the form widgets and attaches four click handlers:
     * three open other screens, and the sign-in button validates input before calling the login
     * request.
     */
    private void initViews()
    {


        // The drawer frame stays hidden for the whole sign-in screen and is shown again only on
        // the notification route after a successful login.
        fl_drawer = (FrameLayout) getActivity().findViewById(R.id.fl_drawer);
        fl_drawer.setVisibility(View.GONE);

        btn_forgot_password = (Button)v.findViewById(R.id.btn_forgot_password);
        btn_signin = (Button)v.findViewById(R.id.btn_signin);


        et_mobile = (EditText)v.findViewById(R.id.et_mobile);
        et_password = (EditText)v.findViewById(R.id.et_password);

        tv_signin = (TextView)v.findViewById(R.id.tv_signin);
        tv_signup = (TextView)v.findViewById(R.id.tv_signup);

        // Opens a new SignInFragment over this one, with no arguments, so that instance always has
        // an empty context and takes the QuickView route after login.
        tv_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SignInFragment fragment=new SignInFragment();

                //fragment_transaction
                FragmentTransaction f_transaction = fragmentManager.beginTransaction();
                // The four animations are enter, exit, pop-enter and pop-exit; each transaction
                // here uses the same slide pair, so pressing back reverses the slide.
                f_transaction.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right,android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                f_transaction.replace(R.id.content_container,fragment).addToBackStack(null).commit();

            }
        });

        // Opens SignUpFragment on the back stack, so back returns to this sign-in screen.
        tv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SignUpFragment fragment=new SignUpFragment();

                //fragment_transaction
                FragmentTransaction f_transaction = fragmentManager.beginTransaction();
                f_transaction.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right,android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                f_transaction.replace(R.id.content_container,fragment).addToBackStack(null).commit();

            }
        });

        // Opens ForgotPassword in the content container, also on the back stack.
        btn_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ForgotPassword fragment=new ForgotPassword();

                //fragment_transaction
                FragmentTransaction f_transaction = fragmentManager.beginTransaction();
                f_transaction.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right,android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                f_transaction.replace(R.id.content_container,fragment).addToBackStack(null).commit();

            }
        });


        // Checks run in order and the first empty field stops the attempt with a toast and an
        // inline error; for example, with both fields empty only the mobile error appears, and the
        // request is sent only when both hold text.
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(AppHelper.isEmpty(et_mobile))
                {
                    Toast.makeText(ctx,ctx.getString(R.string.mobile_is_required),Toast.LENGTH_SHORT).show();
                    et_mobile.setError(ctx.getString(R.string.please_enter_mobile));
                }

                else if(AppHelper.isEmpty(et_password))
                {
                    Toast.makeText(ctx,ctx.getString(R.string.password_is_required),Toast.LENGTH_SHORT).show();
                    et_password.setError(ctx.getString(R.string.please_enter_password));
                }
                else
                {
                    // A JSONException can only come from building the request body; it is printed
                    // and no request is queued.
                    try {
                        call_api_signin();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * Created anew on every sign-in attempt and kept in a field so that onPause can close it.
     */
    ProgressDialog pd;

    @Override
    public void onPause() {
        super.onPause();
        // pd stays null until the first sign-in attempt, so the null check covers a pause before
        // any tap.
        if(pd !=null)
        {
            if(pd.isShowing())
            {
                pd.dismiss();
            }
        }
    }

    // SharedPreferences
    private static final String USER_ID = "USER_ID";
    /**
     * Each constant's string value, not its Java name, is the key written to the preferences file;
     * there is one key for each field of the "user" object, plus the four counters read from
     * "data".
     */
    private static final String USERNAME = "USERNAME";
    private static final String FULLNAME = "FULLNAME";
    private static final String FULLNAME_WORK = "FULLNAME_WORK";
    private static final String EMAIL = "EMAIL";
    private static final String WEBSITE = "WEBSITE";
    private static final String MOBILE_NUMBER = "MOBILE_NUMBER";
    private static final String PHONE = "PHONE";
    private static final String PHONE_WORK = "PHONE_WORK";
    private static final String BMI = "BMI";
    private static final String WEIGHT = "WEIGHT";
    private static final String HEIGHT = "HEIGHT";
    private static final String SALT = "SALT";
    private static final String SEX = "SEX";
    private static final String COUNTRY_ID = "COUNTRY_ID";
    private static final String COUNTRY_WORK_ID = "COUNTRY_WORK_ID";
    private static final String PROVINCE_ID = "PROVINCE_ID";
    private static final String PROVINCE_WORK_ID = "PROVINCE_WORK_ID";
    private static final String AREA_ID = "AREA_ID";
    private static final String AREA_WORK_ID = "AREA_WORK_ID";
    private static final String ADDRESS = "ADDRESS";
    private static final String ADDRESS_WORK = "ADDRESS_WORK";
    private static final String STREET = "STREET";
    private static final String STREET_WORK = "STREET_WORK";
    private static final String AVENUE = "AVENUE";
    private static final String AVENUE_WORK = "AVENUE_WORK";
    private static final String BLOCK = "BLOCK";
    private static final String BLOCK_WORK = "BLOCK_WORK";
    private static final String HOUSE_NUMBER = "HOUSE_NUMBER";
    private static final String HOUSE_NUMBER_WORK = "HOUSE_NUMBER_WORK";
    private static final String FLOOR = "FLOOR";
    private static final String FLOOR_WORK = "FLOOR_WORK";
    private static final String LATITUD = "LATITUD";
    private static final String LONGITUD = "LONGITUD";
    private static final String CLINIC_ID = "CLINIC_ID";
    private static final String ISADMIN = "ISADMIN";
    private static final String ROLE_ID = "ROLE_ID";
    private static final String DEVICETYPE = "DEVICETYPE";
    private static final String DEVICETOKEN = "DEVICETOKEN";
    private static final String API_TOKEN = "API_TOKEN";
    private static final String MEMBERSHIP_START = "MEMBERSHIP_START";
    private static final String MEMBERSHIP_END = "MEMBERSHIP_END";
    private static final String PACKAGE_ID = "PACKAGE_ID";
    private static final String PACKAGE_DURATION_ID = "PACKAGE_DURATION_ID";
    private static final String DOCTOR_ID = "DOCTOR_ID";
    private static final String REMEMBER_TOKEN = "REMEMBER_TOKEN";
    private static final String ACTIVE = "ACTIVE";
    private static final String DAYS_LEFT = "DAYS_LEFT";
    private static final String AUTOAPPROVE_MENUS = "AUTOAPPROVE_MENUS";
    private static final String STANDARD_MENU_ID = "STANDARD_MENU_ID";
    private static final String NOTE = "NOTE";
    private static final String DELIVERY = "DELIVERY";
    private static final String CREATED_AT = "CREATED_AT";
    private static final String UPDATED_AT = "UPDATED_AT";
    private static final String DAYS = "DAYS";
    private static final String WEEK = "WEEK";
    private static final String PROFILE_IMAGE = "PROFILE_IMAGE";
    private static final String IS_SENT_NOTIFICATION = "IS_SENT_NOTIFICATION";
    private static final String IS_VERIFY_MOBILE = "IS_VERIFY_MOBILE";
    private static final String IS_WEEKEND_ADDRESS_SAME = "IS_WEEKEND_ADDRESS_SAME";
    private static final String IS_SUBSCRIPTION = "IS_SUBSCRIPTION";
    private static final String REMIND_DAY = "REMIND_DAY";
    private static final String SUM_POINT = "SUM_POINT";
    private static final String COUNT_DAY = "COUNT_DAY";
    /**
     * USER_ACCOUNT_VERIFIED and LOGGED_IN_STATUS hold ints (1 after login) while the profile keys
     * hold strings; reading a key back with the other type throws ClassCastException from
     * SharedPreferences.
     */
    private static final String USER_ACCOUNT_VERIFIED = "USER_ACCOUNT_VERIFIED";
    /**
     * Key under which both onCreateView and the Firebase callback keep the latest messaging token.
     */
    private static final String FCM_TOKEN = "FCM_TOKEN";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String SUM_CASH_BACK = "SUM_CASH_BACK";
    private static final String HAVE_ACCOUNT_STATUS = "HAVE_ACCOUNT_STATUS";

    /**
     * Assigned in onCreateView and read by the login response listener, which therefore needs the
     * view to have been created first.
     */
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    
    /**
     * Shows a spinner, builds the JSON body from the two fields and the token, and queues a POST;
     * the outcome is handled later in onResponse or onErrorResponse, after this method has
     * returned.
     */
    private void call_api_signin() throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // Cancelable means back closes the dialog without cancelling the request, so the response
        // listener still runs and may still store data and change screens.
        pd.setCancelable(true);
        pd.show();
        
        // Text is sent exactly as typed, with no trimming; " 123 " goes out with its spaces.
        String mobile_number = et_mobile.getText().toString();
        String password = et_password.getText().toString();

        // Logs the token value at the moment of the tap, which may be the saved one or the fresh
        // Firebase one.
        Log.d("DEBUGAPI", "FCM_TOKEN >>>>" + fcm_token);

        // Keys in this object are the field names the login endpoint receives; fcm_token may be an
        // empty string when no token was ever obtained.
        JSONObject postData = new JSONObject();
        postData.put("mobile_number", mobile_number);
        postData.put("password", password);
        postData.put("fcm_token", fcm_token);


        // Serialized once and made final so the anonymous request subclass can read it in getBody.
        final String requestBody = postData.toString();
        // Volley calls this listener on the main thread with the raw response body, which is
        // parsed by hand below.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://service.example/api/v1/user/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is dismissed first; a reply that comes after the screen has left
                // stops here.
                pd.dismiss();
                if (!isAdded()) return;

                // The response carries account tokens, so its body is not logged
                Log.d("DEBUGAPI","Login API response received");

                // msg is read first so both the success branch and the failure branch can show the
                // server's text; if "message" is missing it stays empty.
                JSONObject main_obj = null;
                String msg = "";
                try {
                    // A body that is not a JSON object throws here, is printed, and leaves
                    // main_obj null; the user is then told the request failed.
                    main_obj = new JSONObject(response);
                    msg = main_obj.getString("message");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                if (main_obj == null) {
                    Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // Success is decided only by the "status" number inside the JSON body;
                    // HTTP-level failures never reach this listener and go to onErrorResponse
                    // instead.
                    if(main_obj.getInt("status") == 200)
                    {
                        // With an Arabic locale, per AppHelper.isAr, a local string replaces the
                        // server's message in the success toast.
                        if(AppHelper.isAr(ctx))
                            Toast.makeText(getActivity(),ctx.getResources().getString(R.string.logged_in_success),Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();

                            try {

                                if(main_obj!=null)
                                {
                                    // The response is two levels deep: "data" carries the counters
                                    // and "data.user" carries the profile; any missing key makes
                                    // getString throw, which skips all storage and navigation
                                    // because the catch at the end of this block only prints the
                                    // trace.
                                    JSONObject o_data_level_0 = main_obj.getJSONObject("data");
                                    JSONObject o_data_level_1 = main_obj.getJSONObject("data").getJSONObject("user");

                                    String id = o_data_level_1.getString("id");
                                    String username = o_data_level_1.getString("username");
                                    String fullname_work = o_data_level_1.getString("fullname_work");
                                    String fullname = o_data_level_1.getString("fullname");
                                    String email = o_data_level_1.getString("email");
                                    String website = o_data_level_1.getString("website");
                                    String mobile_number = o_data_level_1.getString("mobile_number");
                                    String phone = o_data_level_1.getString("phone");
                                    String phone_work = o_data_level_1.getString("phone_work");
                                    String bmi = o_data_level_1.getString("bmi");
                                    String weight = o_data_level_1.getString("weight");
                                    String height = o_data_level_1.getString("height");
                                    String salt = o_data_level_1.getString("salt");
                                    String sex = o_data_level_1.getString("sex");
                                    String country_id = o_data_level_1.getString("country_id");
                                    String country_work_id = o_data_level_1.getString("country_work_id");
                                    String province_id = o_data_level_1.getString("province_id");
                                    String province_work_id = o_data_level_1.getString("province_work_id");
                                    String area_id = o_data_level_1.getString("area_id");
                                    String area_work_id = o_data_level_1.getString("area_work_id");
                                    String address = o_data_level_1.getString("address");
                                    String address_work = o_data_level_1.getString("address_work");
                                    String avenue = o_data_level_1.getString("avenue");
                                    String block = o_data_level_1.getString("block");
                                    String street = o_data_level_1.getString("street");
                                    String street_work = o_data_level_1.getString("street_work");
                                    String house_number = o_data_level_1.getString("house_number");
                                    String avenue_work = o_data_level_1.getString("avenue_work");
                                    String block_work = o_data_level_1.getString("block_work");
                                    String house_number_work = o_data_level_1.getString("house_number_work");
                                    String floor = o_data_level_1.getString("floor");
                                    String floor_work = o_data_level_1.getString("floor_work");
                                    String latitud = o_data_level_1.getString("latitud");
                                    String longitud = o_data_level_1.getString("longitud");
                                    String clinic_id = o_data_level_1.getString("clinic_id");
                                    String isAdmin = o_data_level_1.getString("isAdmin");
                                    String role_id = o_data_level_1.getString("role_id");
                                    String deviceType = o_data_level_1.getString("deviceType");
                                    String deviceToken = o_data_level_1.getString("deviceToken");
                                    String api_token = o_data_level_1.getString("api_token");
                                    String membership_start = o_data_level_1.getString("membership_start");
                                    String membership_end = o_data_level_1.getString("membership_end");
                                    String package_id = o_data_level_1.getString("package_id");
                                    String package_duration_id = o_data_level_1.getString("package_duration_id");
                                    String doctor_id = o_data_level_1.getString("doctor_id");
                                    String remember_token = o_data_level_1.getString("remember_token");
                                    String active = o_data_level_1.getString("active");
                                    String days_left = o_data_level_1.getString("days_left");
                                    String autoapprove_menus = o_data_level_1.getString("autoapprove_menus");
                                    String standard_menu_id = o_data_level_1.getString("standard_menu_id");
                                    String note = o_data_level_1.getString("note");
                                    String delivery = o_data_level_1.getString("delivery");
                                    String created_at = o_data_level_1.getString("created_at");
                                    String updated_at = o_data_level_1.getString("updated_at");
                                    String days = o_data_level_1.getString("days");
                                    String week = o_data_level_1.getString("week");
                                    String profile_image = o_data_level_1.getString("profile_image");
                                    String is_sent_notification = o_data_level_1.getString("is_sent_notification");
                                    String is_verify_mobile = o_data_level_1.getString("is_verify_mobile");
                                    String is_weekend_address_same = o_data_level_1.getString("is_weekend_address_same");
                                    String is_subscription = o_data_level_1.getString("is_subscription");

                                    // These four values come from "data" rather than "data.user";
                                    // remind_day and sum_cash_back are stored in preferences but
                                    // are not passed to User.
                                    String remind_day = o_data_level_0.getString("remind_day");
                                    String sum_point = o_data_level_0.getString("sum_point");
                                    String count_day = o_data_level_0.getString("count_day");
                                    String sum_cash_back = o_data_level_0.getString("sum_cash_back");

                                    // The constructor is positional, so this argument order must
                                    // match User's parameter order exactly; a swap would silently
                                    // put one string into another field.
                                    User user = new User(id,username,fullname_work,fullname,email,website,mobile_number,phone,phone_work,bmi,weight,height,salt,sex,country_id,country_work_id,province_id,province_work_id,area_id,area_work_id,address,address_work,avenue,block,street,street_work,house_number,avenue_work,block_work,house_number_work,floor,floor_work,latitud,longitud,clinic_id,isAdmin,role_id,deviceType,deviceToken,api_token,membership_start,membership_end,package_id,package_duration_id,doctor_id,remember_token,active,days_left,autoapprove_menus,standard_menu_id,note,delivery,created_at,updated_at,days,week,profile_image,is_sent_notification,is_verify_mobile,is_weekend_address_same,is_subscription,sum_point,count_day);

                                    //SAVE DATA TO SHARED PREFERENCES
                                    if(!AppHelper.isEmptyString(profile_image))
                                    {
                                        // Only the stored preference gets the server base prefix;
                                        // User was built above with the unprefixed path, so
                                        // QuickView receives the relative value.
                                        profile_image = "https://service.example/" + profile_image;
                                    }

                                    // Local editor that hides the field of the same name; all
                                    // profile writes in this block go through it.
                                    SharedPreferences.Editor editor = sharedPrefs.edit();

                                    editor.putString(USER_ID,id);
                                    editor.putString(USERNAME,username);
                                    editor.putString(FULLNAME_WORK,fullname_work);
                                    editor.putString(FULLNAME,fullname);
                                    editor.putString(EMAIL,email);
                                    editor.putString(WEBSITE,website);
                                    editor.putString(MOBILE_NUMBER,mobile_number);
                                    editor.putString(PHONE,phone);
                                    editor.putString(PHONE_WORK,phone_work);
                                    editor.putString(BMI,bmi);
                                    editor.putString(WEIGHT,weight);
                                    editor.putString(HEIGHT,height);
                                    editor.putString(SALT,salt);
                                    editor.putString(SEX,sex);
                                    editor.putString(COUNTRY_ID,country_id);
                                    editor.putString(COUNTRY_WORK_ID,country_work_id);
                                    editor.putString(PROVINCE_ID,province_id);
                                    editor.putString(PROVINCE_WORK_ID,province_work_id);
                                    editor.putString(AREA_ID,area_id);
                                    editor.putString(AREA_WORK_ID,area_work_id);
                                    editor.putString(ADDRESS,address);
                                    editor.putString(ADDRESS_WORK,address_work);
                                    editor.putString(AVENUE,avenue);
                                    editor.putString(BLOCK,block);
                                    editor.putString(STREET,street);
                                    editor.putString(STREET_WORK,street_work);
                                    editor.putString(HOUSE_NUMBER,house_number);
                                    editor.putString(AVENUE_WORK,avenue_work);
                                    editor.putString(BLOCK_WORK,block_work);
                                    editor.putString(HOUSE_NUMBER_WORK,house_number_work);
                                    editor.putString(FLOOR,floor);
                                    editor.putString(FLOOR_WORK,floor_work);
                                    editor.putString(LATITUD,latitud);
                                    editor.putString(LONGITUD,longitud);
                                    editor.putString(CLINIC_ID,clinic_id);
                                    editor.putString(ISADMIN,isAdmin);
                                    editor.putString(ROLE_ID,role_id);
                                    editor.putString(DEVICETYPE, deviceType);
                                    editor.putString(DEVICETOKEN, deviceToken);
                                    editor.putString(API_TOKEN, api_token);
                                    editor.putString(MEMBERSHIP_START, membership_start);
                                    editor.putString(MEMBERSHIP_END, membership_end);
                                    editor.putString(PACKAGE_ID, package_id);
                                    editor.putString(PACKAGE_DURATION_ID, package_duration_id);
                                    editor.putString(DOCTOR_ID, doctor_id);
                                    editor.putString(REMEMBER_TOKEN, remember_token);
                                    editor.putString(ACTIVE, active);
                                    editor.putString(DAYS_LEFT, days_left);
                                    editor.putString(AUTOAPPROVE_MENUS, autoapprove_menus);
                                    editor.putString(STANDARD_MENU_ID, standard_menu_id);
                                    editor.putString(NOTE, note);
                                    editor.putString(DELIVERY, delivery);
                                    editor.putString(CREATED_AT, created_at);
                                    editor.putString(UPDATED_AT, updated_at);
                                    editor.putString(DAYS, days);
                                    editor.putString(WEEK, week);
                                    editor.putString(PROFILE_IMAGE, profile_image);
                                    editor.putString(IS_SENT_NOTIFICATION, is_sent_notification);
                                    editor.putString(IS_VERIFY_MOBILE, is_verify_mobile);
                                    editor.putString(IS_WEEKEND_ADDRESS_SAME, is_weekend_address_same);
                                    editor.putString(IS_SUBSCRIPTION, is_subscription);
                                    editor.putString(REMIND_DAY, remind_day);
                                    editor.putString(SUM_POINT, sum_point);
                                    editor.putString(COUNT_DAY,count_day);
                                    editor.putString(SUM_CASH_BACK, sum_cash_back);
                                    // commit writes the profile strings synchronously before the
                                    // flags are set.
                                    editor.commit();

                                    // The flags go into a second commit on the same editor, so the
                                    // preferences show logged-in only after the profile has been
                                    // written.
                                    editor.putInt(USER_ACCOUNT_VERIFIED,1);
                                    editor.putInt(LOGGED_IN_STATUS,1);
                                    editor.commit();

                                    // Notification route: the drawer frame is shown again and
                                    // NotificationsFragment replaces the content with no animation
                                    // and no back stack entry.
                                    if(!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("notification"))
                                    {
                                        fl_drawer.setVisibility(View.VISIBLE);
                                        NotificationsFragment notificationsFragment = new NotificationsFragment();
                                        FragmentManager fragmentManager = getFragmentManager();
                                        fragmentManager.beginTransaction().replace(R.id.content_container, notificationsFragment).commitAllowingStateLoss();
                                    }
                                    else
                                    {
                                        // Default route: QuickView receives the whole profile as
                                        // string arguments instead of reading the preferences.
                                        QuickView fragment=new QuickView();
                                        Bundle arguments = new Bundle();
                                        if(!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("notification"))
                                            arguments.putString("context","notification");

                                        // Values come from the User getters; remind_day and
                                        // sum_cash_back are not passed because User was not given
                                        // them.
                                        arguments.putString("id", user.getId());
                                        arguments.putString("username", user.getUsername());
                                        arguments.putString("fullname_work", user.getFullname_work());
                                        arguments.putString("fullname", user.getFullname());
                                        arguments.putString("email", user.getEmail());
                                        arguments.putString("website", user.getWebsite());
                                        arguments.putString("mobile_number", user.getMobile_number());
                                        arguments.putString("phone", user.getPhone());
                                        arguments.putString("phone_work", user.getPhone_work());
                                        arguments.putString("bmi", user.getBmi());
                                        arguments.putString("weight", user.getWeight());
                                        arguments.putString("height", user.getHeight());
                                        arguments.putString("salt", user.getSalt());
                                        arguments.putString("sex", user.getSex());
                                        arguments.putString("country_id", user.getCountry_id());
                                        arguments.putString("country_work_id", user.getCountry_work_id());
                                        arguments.putString("province_id", user.getProvince_id());
                                        arguments.putString("province_work_id", user.getProvince_work_id());
                                        arguments.putString("area_id", user.getArea_id());
                                        arguments.putString("area_work_id", user.getArea_work_id());
                                        arguments.putString("address", user.getAddress());
                                        arguments.putString("address_work", user.getAddress_work());
                                        arguments.putString("avenue", user.getAvenue());
                                        arguments.putString("block", user.getBlock());
                                        arguments.putString("street", user.getStreet());
                                        arguments.putString("street_work", user.getStreet_work());
                                        arguments.putString("house_number", user.getHouse_number());
                                        arguments.putString("avenue_work", user.getAvenue_work());
                                        arguments.putString("block_work", user.getBlock_work());
                                        arguments.putString("house_number_work", user.getHouse_number_work());
                                        arguments.putString("floor", user.getFloor());
                                        arguments.putString("floor_work", user.getFloor_work());
                                        arguments.putString("latitud", user.getLatitud());
                                        arguments.putString("longitud", user.getLongitud());
                                        arguments.putString("clinic_id", user.getClinic_id());
                                        arguments.putString("isAdmin", user.getIsAdmin());
                                        arguments.putString("role_id", user.getRole_id());
                                        arguments.putString("deviceType", user.getDeviceType());
                                        arguments.putString("deviceToken", user.getDeviceToken());
                                        arguments.putString("api_token", user.getApi_token());
                                        arguments.putString("membership_start", user.getMembership_start());
                                        arguments.putString("membership_end", user.getMembership_end());
                                        arguments.putString("package_id", user.getPackage_id());
                                        arguments.putString("package_duration_id", user.getPackage_duration_id());
                                        arguments.putString("doctor_id", user.getDoctor_id());
                                        arguments.putString("remember_token", user.getRemember_token());
                                        arguments.putString("active", user.getActive());
                                        arguments.putString("days_left", user.getDays_left());
                                        arguments.putString("autoapprove_menus", user.getAutoapprove_menus());
                                        arguments.putString("standard_menu_id", user.getStandard_menu_id());
                                        arguments.putString("note", user.getNote());
                                        arguments.putString("delivery", user.getDelivery());
                                        arguments.putString("created_at", user.getCreated_at());
                                        arguments.putString("updated_at", user.getUpdated_at());
                                        arguments.putString("days", user.getDays());
                                        arguments.putString("week", user.getWeek());
                                        arguments.putString("profile_image", user.getProfile_image());
                                        arguments.putString("is_sent_notification", user.getIs_sent_notification());
                                        arguments.putString("is_verify_mobile", user.getIs_verify_mobile());
                                        arguments.putString("is_weekend_address_same", user.getIs_weekend_address_same());
                                        arguments.putString("is_subscription", user.getIs_subscription());
                                        arguments.putString("sum_point", user.getSum_point());
                                        arguments.putString("count_day", user.getCount_day());

                                        // Arguments must be attached before the transaction
                                        // commits, because the fragment reads them once it is
                                        // created.
                                        fragment.setArguments(arguments);

                                        //fragment_transaction
                                        FragmentTransaction f_transaction = fragmentManager.beginTransaction();
                                        // Same slide pair as the other transactions, so back
                                        // slides QuickView out again.
                                        f_transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        // Put on the back stack, so back returns to this sign-in
                                        // screen.
                                        f_transaction.replace(R.id.content_container, fragment).addToBackStack(null).commitAllowingStateLoss();

                                    }

                                    // On both routes the menu container gets a new MenuFragment in
                                    // its own transaction, which is also added to the back stack.
                                    MenuFragment menu_fragment = new MenuFragment();

                                    //fragment_transaction
                                    FragmentTransaction f_transaction = fragmentManager.beginTransaction();
                                    // Replaces whatever is in menu_container; the sign-in screen
                                    // never reaches this line unless the login status was 200 and
                                    // every key was present.
                                    f_transaction.replace(R.id.menu_container, menu_fragment).addToBackStack(null).commitAllowingStateLoss();
                                }
                                else
                                {
                                    Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                    getActivity().finish();
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                    }
                    else
                    {
                        // For any non-200 status only the server's message is shown; preferences,
                        // flags and screens stay unchanged and the user can try again.
                        Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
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

            // Declares the body as JSON so the endpoint reads it as a JSON object and not as form
            // fields.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            // Replaces Volley's default form-encoded body with the prepared JSON string encoded as
            // UTF-8 bytes.
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // requestBody is final and assigned before the request is built, so the null
                    // branch does not apply to the JSON built here.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // The body holds the password, so it is left out of the log
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of the request body using %s", "utf-8");
                    // Returning null sends the request with no body.
                    return null;
                }
            }

        };
        // Caching is turned off, so every attempt goes to the server.
        strReq.setShouldCache(false);
        // Handed to the request queue obtained from MySingleton; the send is asynchronous, so this
        // method returns before any response is handled.
        MySingleton.getInstance(getActivity()).addToRequestQueue(strReq);

    }
}

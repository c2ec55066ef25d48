/*
 * Runs the sign-up screen. The user enters a mobile number and a password twice and ticks a terms
 * box, and the form then posts a JSON registration request through Volley along with the Firebase
 * messaging token. On a 200 status the handler parses the returned user record and builds a User
 * from it. It writes every field and a set of account flags into the private shared preferences
 * file. It then swaps QuickView into the content container and MenuFragment into the menu
 * container. The preferences, editor, fragment manager and token are set up in onCreateView and
 * must exist before any listener or network callback runs.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
 * Holds the form state in plain fields that the click listeners and Volley callbacks read later,
 * so they all see the last values set on the main thread.
 */
public class SignUpFragment extends Fragment {
    String json_url;
    View rootView;
    Context ctx;
    Button btn_signup, btn_signin, btn_skip, btn_create_account;
    int subscription_status = 0;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    EditText et_mobile, et_password, et_confirm_password, et_repeat_password;
    TextView tv_signup, tv_signin, tv_content;
    ImageView iv_terms;
    /**
     * Holds 0 while the terms box is unticked and 1 while it is ticked. Only the iv_terms listener
     * changes it, and the sign-up button refuses to submit while it is 0.
     */
    int flag_terms_checked = 0;
    FragmentManager fragmentManager;
    TextView tv_terms;
    /**
     * After a successful registration this is compared with "notification", ignoring case. Only on
     * a match is that tag forwarded to QuickView. A null or empty value just skips the tag.
     */
    String context;

    /**
     * Starts empty, then takes the cached preference value and later the Firebase result. Whatever
     * it holds when the button is pressed is what goes into the request, so it can still be the
     * empty string.
     */
    String fcm_token = "", content, language;

    /**
     * Preference keys for the user record saved after registration. Each one maps to a string
     * value in the shared preferences file opened in onCreateView.
     */
    private static final String USER_ID = "USER_ID";
    private static final String USERNAME = "USERNAME";
    private static final String FULLNAME_WORK = "FULLNAME_WORK";
    private static final String FULLNAME = "FULLNAME";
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
    private static final String AVENUE = "AVENUE";
    private static final String BLOCK = "BLOCK";
    private static final String STREET = "STREET";
    private static final String STREET_WORK = "STREET_WORK";
    private static final String HOUSE_NUMBER = "HOUSE_NUMBER";
    private static final String AVENUE_WORK = "AVENUE_WORK";
    private static final String BLOCK_WORK = "BLOCK_WORK";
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
    private static final String SUM_POINT = "SUM_POINT";
    private static final String COUNT_DAY = "COUNT_DAY";
    private static final String REMIND_DAY = "REMIND_DAY";
    private static final String SUM_CASH_BACK = "SUM_CASH_BACK";
    private static final String FCM_TOKEN = "FCM_TOKEN";

    /**
     * These keys hold int flags rather than strings. Registration writes 1 or 0 to them, and the
     * verify call writes 1.
     */
    private static final String HAVE_ACCOUNT_STATUS = "HAVE_ACCOUNT_STATUS";
    private static final String USER_ACCOUNT_VERIFIED = "USER_ACCOUNT_VERIFIED";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String SUBSCRIPTION_STATUS = "SUBSCRIPTION_STATUS";
    /**
     * One dialog reference serves both network calls. Each call replaces it with a new dialog, and
     * onPause dismisses whichever one is current.
     */
    ProgressDialog pd;
    ScrollView sv_root;
    FrameLayout fl_drawer;
    String title;
    TextView toolbarTextView;
    LinearLayout ll_lang;

    /**
     * Some hosts change the visibility hint without going through resume. When the fragment
     * becomes visible while already resumed, this calls onResume again so visibility-gated work
     * runs at that point.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * The early return stops any step added after the check from running while the fragment is
     * hidden from the user.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.sign_up_screen, container, false);
        ctx = getActivity();
        // The file is named after the package and opened in private mode. Registration and the
        // token callback write to this same file.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
        // The editor is kept in a field because the Firebase callback and call_api_verify_mobile
        // write through it after this method has returned.
        editor = sharedPrefs.edit();
        // Every navigation in this class goes through this manager: the terms page, sign-in, a
        // fresh sign-up screen and the post-registration screens.
        fragmentManager = getFragmentManager();

        // Must run after rootView and ctx are assigned, because it looks up views inside rootView
        // and its listeners read ctx.
        initViews();

        // The toolbar title belongs to the host activity, not to this layout. The cast throws
        // ClassCastException if the host is not an AppCompatActivity.
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setVisibility(View.VISIBLE);
        toolbarTextView.setText(ctx.getString(R.string.sign_up_caps));

        // Loading the cached token first means a sign-up sent before the Firebase callback fires
        // still carries the last known token instead of an empty one.
        fcm_token = sharedPrefs.getString(FCM_TOKEN,"");
        // The token lookup is asynchronous. The listener fires later on completion and overwrites
        // both the field and the stored preference.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the cached value loaded above stays in fcm_token and is sent
                        // unchanged.
                        if (!task.isSuccessful()) {
                            Log.w("DEBUGAPI", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        fcm_token = task.getResult().getToken();
                        // commit writes synchronously, so the new token is on disk before the log
                        // line below runs.
                        editor.putString(FCM_TOKEN,fcm_token) ;
                        editor.commit() ;
                        Log.d("DEBUGAPI", "Token >>" + fcm_token);
                    }
                });
        // This usually logs the cached value, because the completion listener above has normally
        // not fired yet.
        Log.d("DEBUGAPI", "FCM_TOKEN >>>>" + fcm_token);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A request still in flight may have left its dialog showing. Dismissing it here keeps the
        // dialog from staying attached to the activity window once the fragment leaves the
        // foreground.
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }

    /**
     * Binds the form views, then attaches the terms toggle, the navigation links and the validated
     * submit handler. onCreateView calls it once per view creation.
     */
    private void initViews() {

        // The drawer container lives in the activity layout and is hidden while this screen is up.
        fl_drawer = (FrameLayout) getActivity().findViewById(R.id.fl_drawer);
        fl_drawer.setVisibility(View.GONE);

        et_confirm_password = (EditText) rootView.findViewById(R.id.et_confirm_password);
        et_mobile = (EditText) rootView.findViewById(R.id.et_mobile);
        et_password = (EditText) rootView.findViewById(R.id.et_password);
        btn_signin = (Button) rootView.findViewById(R.id.btn_signin);
        btn_signup = (Button) rootView.findViewById(R.id.btn_signup);
        tv_signin = (TextView) rootView.findViewById(R.id.tv_signin);
        tv_signup = (TextView) rootView.findViewById(R.id.tv_signup);
        iv_terms = (ImageView) rootView.findViewById(R.id.iv_terms);
        tv_terms = (TextView) rootView.findViewById(R.id.tv_terms);
        AppHelper.underlineText(tv_terms);

        // Each tap flips flag_terms_checked between 0 and 1. The icon and the terms text colour
        // change with it, so the current state is visible: primary colour when ticked, red when
        // not.
        iv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag_terms_checked == 0) {
                    flag_terms_checked = 1;
                    iv_terms.setImageResource(R.drawable.ic_check);
                    tv_terms.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                } else {
                    flag_terms_checked = 0;
                    iv_terms.setImageResource(R.drawable.ic_uncheck);
                    tv_terms.setTextColor(ctx.getResources().getColor(R.color.red2));
                }
            }
        });

        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens About with the argument "terms-and-conditions". It uses add rather than
                // replace, so the sign-up form and its typed text stay underneath, and Back
                // removes the terms page.
                About about = new About();
                Bundle bundle = new Bundle();
                bundle.putString("context", "terms-and-conditions");
                about.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The four animations apply in order to entering, exiting, pop-enter and pop-exit,
                // so Back plays the same slides in reverse.
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.add(R.id.content_container, about).addToBackStack(null).commit();
            }
        });

        tv_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this form with the sign-in screen and records a back stack entry, so
                // Back returns to sign-up.
                SignInFragment signInFragment = new SignInFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, signInFragment).addToBackStack(null).commit();
            }
        });

        tv_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the current screen with a brand-new SignUpFragment, so the new instance
                // starts with empty fields and the terms box unticked.
                SignUpFragment signUpFragment = new SignUpFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, signUpFragment).addToBackStack(null).commit();
            }
        });

        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same as the tv_signin link: it replaces the form with sign-in and keeps
                // Back able to return here.
                SignInFragment signInFragment = new SignInFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                fragmentTransaction.replace(R.id.content_container, signInFragment).addToBackStack(null).commit();
            }
        });

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order, and only the first failure is reported. For
                // example, with the mobile filled but the password empty, the user sees only the
                // password toast and its inline error.
                if (AppHelper.isEmpty(et_mobile)) {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.mobile_is_required), Toast.LENGTH_SHORT).show();
                    et_mobile.setError(ctx.getString(R.string.please_enter_mobile));
                } else if (AppHelper.isEmpty(et_password)) {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.password_is_required), Toast.LENGTH_SHORT).show();
                    et_password.setError(ctx.getString(R.string.please_enter_password));
                } else if (AppHelper.isEmpty(et_confirm_password)) {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.confirm_password_is_required), Toast.LENGTH_SHORT).show();
                    et_confirm_password.setError(ctx.getString(R.string.please_enter_confirm_password));
                } else if (!et_confirm_password.getText().toString().equals(et_password.getText().toString())) {
                    Toast.makeText(ctx, ctx.getString(R.string.confirm_password_and_password_dont_match), Toast.LENGTH_SHORT).show();
                } else if (flag_terms_checked == 0) {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.please_accept_terms_conditions), Toast.LENGTH_SHORT).show();
                } else
                    try {
                        call_api_signup();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        });


    }

    /**
     * Shows a spinner, builds the JSON body from the form and the current fcm_token, and queues a
     * POST. On success the response listener does all of the parsing, saving and navigation.
     */
    private void call_api_signup() throws JSONException {
        // A new dialog is created on every submit and stored in pd, so onPause and the response
        // listener act on the latest one.
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // Cancelling hides the dialog only. The queued request carries on, and its response is
        // still handled.
        pd.setCancelable(true);
        pd.show();

        // The raw text is sent without trimming, so leading or trailing spaces reach the server as
        // typed.
        final String mobile_number = et_mobile.getText().toString();
        final String password = et_password.getText().toString();
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("mobile_number", mobile_number);
        jsonBody.put("password", password);
        // The device type is always "android". Together with fcm_token, it is how this request
        // identifies the device.
        jsonBody.put("deviceType", "android");
        jsonBody.put("fcm_token", fcm_token);

        // The body is turned into a string once. getBody below captures it and sends those bytes
        // whenever Volley asks.
        final String requestBody = jsonBody.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://dietapp.example/api/v1/user/register", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // dismiss runs before parsing, so the spinner goes away on every response that
                // reaches this listener, including error statuses; a reply that comes after the
                // screen has left stops here.
                pd.dismiss();
                if (!isAdded()) return;
                // The response carries account tokens, so its body is not logged
                Log.d("DEBUGAPI", "Register API >>> response received");
                // The status defaults to 0 and the message to empty until they are read from the
                // parsed response.
                int status = 0;
                String message = "";
                JSONObject obj = null;
                // If the message key is missing, message stays empty. obj has already been
                // assigned by then, so the status check below still runs. A body that is not JSON
                // leaves obj null, and the user is told the request failed.
                try {
                    obj = new JSONObject(response);
                    message = obj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj == null) {
                    Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    status = obj.getInt("status");
                    // Any status other than 200 shows the server message and returns before
                    // anything is stored or any screen changes.
                    if (status != 200) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // When AppHelper.isAr reports true for ctx, a local string resource
                        // replaces the server message. Otherwise the server text is shown as is.
                        if (AppHelper.isAr(ctx))
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.registration_done), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }

                    if (obj != null) {
                        // These defaults are all overwritten below. Each getString throws if its
                        // key is missing, which jumps to the catch at the end, so a response
                        // missing any one field stores nothing and leaves the screen in place.
                        String id = "", username = "", fullname_work = "", fullname = "", email = "", website = "";
                        String mobile_number = "", phone = "", phone_work = "", bmi = "", weight = "", height = "", salt = "", sex = "", country_id = "", country_work_id = "";
                        String province_id = "", province_work_id = "", area_id = "", area_work_id = "", address = "", address_work = "", avenue = "", block = "", street = "";
                        String street_work = "", house_number = "", avenue_work = "", block_work = "", house_number_work = "", floor = "", floor_work = "", latitud = "", longitud = "", clinic_id = "";
                        String isAdmin = "", role_id = "", deviceType = "", deviceToken = "", api_token = "", membership_start = "", membership_end = "", package_id = "";
                        String package_duration_id = "", doctor_id = "", remember_token = "", active = "", days_left = "", autoapprove_menus = "", standard_menu_id = "", note = "";
                        String delivery = "", created_at = "", updated_at = "", days = "", week = "", profile_image = "", is_sent_notification = "", is_verify_mobile = "", is_weekend_address_same = "";
                        String is_subscription = "";
                        String sum_point = "";
                        String count_day = "";
                        String remind_day = "";
                        String sum_cash_back = "";
                        // data holds the user object plus the point, day and cash-back counters,
                        // which sit beside the user rather than inside it.
                        JSONObject obj2 = obj.getJSONObject("data");
                        JSONObject user_obj = obj.getJSONObject("data").getJSONObject("user");
                        // getString returns non-string JSON values, such as numeric ids, as their
                        // text form, so every field ends up as a String.
                        id = user_obj.getString("id");
                        username = user_obj.getString("username");
                        fullname_work = user_obj.getString("fullname_work");
                        fullname = user_obj.getString("fullname");
                        email = user_obj.getString("email");
                        website = user_obj.getString("website");
                        mobile_number = user_obj.getString("mobile_number");
                        phone = user_obj.getString("phone");
                        phone_work = user_obj.getString("phone_work");
                        bmi = user_obj.getString("bmi");
                        weight = user_obj.getString("weight");
                        height = user_obj.getString("height");
                        salt = user_obj.getString("salt");
                        sex = user_obj.getString("sex");
                        country_id = user_obj.getString("country_id");
                        country_work_id = user_obj.getString("country_work_id");
                        province_id = user_obj.getString("province_id");
                        province_work_id = user_obj.getString("province_work_id");
                        area_id = user_obj.getString("area_id");
                        area_work_id = user_obj.getString("area_work_id");
                        address = user_obj.getString("address");
                        address_work = user_obj.getString("address_work");
                        avenue = user_obj.getString("avenue");
                        block = user_obj.getString("block");
                        street = user_obj.getString("street");
                        street_work = user_obj.getString("street_work");
                        house_number = user_obj.getString("house_number");
                        avenue_work = user_obj.getString("avenue_work");
                        block_work = user_obj.getString("block_work");
                        house_number_work = user_obj.getString("house_number_work");
                        floor = user_obj.getString("floor");
                        floor_work = user_obj.getString("floor_work");
                        latitud = user_obj.getString("latitud");
                        longitud = user_obj.getString("longitud");
                        clinic_id = user_obj.getString("clinic_id");
                        isAdmin = user_obj.getString("isAdmin");
                        role_id = user_obj.getString("role_id");
                        deviceType = user_obj.getString("deviceType");
                        deviceToken = user_obj.getString("deviceToken");
                        api_token = user_obj.getString("api_token");
                        membership_start = user_obj.getString("membership_start");
                        membership_end = user_obj.getString("membership_end");
                        package_id = user_obj.getString("package_id");
                        package_duration_id = user_obj.getString("package_duration_id");
                        doctor_id = user_obj.getString("doctor_id");
                        remember_token = user_obj.getString("remember_token");
                        active = user_obj.getString("active");
                        days_left = user_obj.getString("days_left");
                        autoapprove_menus = user_obj.getString("autoapprove_menus");
                        standard_menu_id = user_obj.getString("standard_menu_id");
                        note = user_obj.getString("note");
                        delivery = user_obj.getString("delivery");
                        created_at = user_obj.getString("created_at");
                        updated_at = user_obj.getString("updated_at");
                        days = user_obj.getString("days");
                        week = user_obj.getString("week");
                        profile_image = user_obj.getString("profile_image");
                        is_sent_notification = user_obj.getString("is_sent_notification");
                        is_verify_mobile = user_obj.getString("is_verify_mobile");
                        is_weekend_address_same = user_obj.getString("is_weekend_address_same");

                        // is_subscription comes from the user object. The four lines after it read
                        // from the data level instead.
                        is_subscription = user_obj.getString("is_subscription");
                        sum_point = obj2.getString("sum_point");
                        count_day = obj2.getString("count_day");
                        remind_day = obj2.getString("remind_day");
                        sum_cash_back = obj2.getString("sum_cash_back");

                        // The arguments are positional and must keep the order the User
                        // constructor expects. remind_day and sum_cash_back are not passed, so
                        // they reach preferences only through the locals.
                        User user = new User(id, username, fullname_work, fullname, email,
                                website, mobile_number, phone, phone_work, bmi, weight,
                                height, salt, sex, country_id, country_work_id, province_id,
                                province_work_id, area_id, area_work_id, address, address_work,
                                avenue, block, street, street_work, house_number, avenue_work,
                                block_work, house_number_work, floor, floor_work, latitud,
                                longitud, clinic_id, isAdmin, role_id, deviceType, deviceToken,
                                api_token, membership_start, membership_end, package_id,
                                package_duration_id, doctor_id, remember_token, active,
                                days_left, autoapprove_menus, standard_menu_id, note, delivery,
                                created_at, updated_at, days, week, profile_image,
                                is_sent_notification, is_verify_mobile, is_weekend_address_same,
                                is_subscription, sum_point, count_day);

                        // The stored preference gets the full image URL; the user object keeps the relative path
                        if(!AppHelper.isEmptyString(profile_image))
                            profile_image = "https://dietapp.example/"+profile_image;

                        // This local editor shadows the field and opens a separate edit session on
                        // the same preferences file, so only this batch is written by the commit
                        // below.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putString(USER_ID, user.getId());
                        editor.putString(USERNAME, user.getUsername());
                        editor.putString(FULLNAME_WORK, user.getFullname_work());
                        editor.putString(FULLNAME, user.getFullname());
                        editor.putString(EMAIL, user.getEmail());
                        editor.putString(WEBSITE, user.getWebsite());
                        editor.putString(MOBILE_NUMBER, user.getMobile_number());
                        editor.putString(PHONE, user.getPhone());
                        editor.putString(PHONE_WORK, user.getPhone_work());
                        editor.putString(BMI, user.getBmi());
                        editor.putString(WEIGHT, user.getWeight());
                        editor.putString(HEIGHT, user.getHeight());
                        editor.putString(SALT, user.getSalt());
                        editor.putString(SEX, user.getSex());
                        editor.putString(COUNTRY_ID, user.getCountry_id());
                        editor.putString(COUNTRY_WORK_ID, user.getCountry_work_id());
                        editor.putString(PROVINCE_ID, user.getProvince_id());
                        editor.putString(PROVINCE_WORK_ID, user.getProvince_work_id());
                        editor.putString(AREA_ID, user.getArea_id());
                        editor.putString(AREA_WORK_ID, user.getArea_work_id());
                        editor.putString(ADDRESS, user.getAddress());
                        editor.putString(ADDRESS_WORK, user.getAddress_work());
                        editor.putString(AVENUE, user.getAvenue());
                        editor.putString(BLOCK, user.getBlock());
                        editor.putString(STREET, user.getStreet());
                        editor.putString(STREET_WORK, user.getStreet_work());
                        editor.putString(HOUSE_NUMBER, user.getHouse_number());
                        editor.putString(AVENUE_WORK, user.getAvenue_work());
                        editor.putString(BLOCK_WORK, user.getBlock_work());
                        editor.putString(HOUSE_NUMBER_WORK, user.getHouse_number_work());
                        editor.putString(FLOOR, user.getFloor());
                        editor.putString(FLOOR_WORK, user.getFloor_work());
                        editor.putString(LATITUD, user.getLatitud());
                        editor.putString(LONGITUD, user.getLongitud());
                        editor.putString(CLINIC_ID, user.getClinic_id());
                        editor.putString(ISADMIN, user.getIsAdmin());
                        editor.putString(ROLE_ID, user.getRole_id());
                        editor.putString(DEVICETYPE, user.getDeviceType());
                        editor.putString(DEVICETOKEN, user.getDeviceToken());
                        editor.putString(API_TOKEN, user.getApi_token());
                        editor.putString(MEMBERSHIP_START, user.getMembership_start());
                        editor.putString(MEMBERSHIP_END, user.getMembership_end());
                        editor.putString(PACKAGE_ID, user.getPackage_id());
                        editor.putString(PACKAGE_DURATION_ID, user.getPackage_duration_id());
                        editor.putString(DOCTOR_ID, user.getDoctor_id());
                        editor.putString(REMEMBER_TOKEN, user.getRemember_token());
                        editor.putString(ACTIVE, user.getActive());
                        editor.putString(DAYS_LEFT, user.getDays_left());
                        editor.putString(AUTOAPPROVE_MENUS, user.getAutoapprove_menus());
                        editor.putString(STANDARD_MENU_ID, user.getStandard_menu_id());
                        editor.putString(NOTE, user.getNote());
                        editor.putString(DELIVERY, user.getDelivery());
                        editor.putString(CREATED_AT, user.getCreated_at());
                        editor.putString(UPDATED_AT, user.getUpdated_at());
                        editor.putString(DAYS, user.getDays());
                        editor.putString(WEEK, user.getWeek());
                        // Uses the local profile_image, which the step above has prefixed into a
                        // full address when it was non-empty. The user object still holds the
                        // relative path.
                        editor.putString(PROFILE_IMAGE, profile_image);
                        editor.putString(IS_SENT_NOTIFICATION, user.getIs_sent_notification());
                        editor.putString(IS_VERIFY_MOBILE, user.getIs_verify_mobile());
                        editor.putString(IS_WEEKEND_ADDRESS_SAME, user.getIs_weekend_address_same());
                        editor.putString(IS_SUBSCRIPTION, user.getIs_subscription());
                        editor.putString(SUM_POINT, user.getSum_point());
                        editor.putString(COUNT_DAY, user.getCount_day());
                        // These two values come from the locals, because User was not given them.
                        editor.putString(REMIND_DAY, remind_day);
                        editor.putString(SUM_CASH_BACK, sum_cash_back);

                        // Marks the device as having an account that is verified and logged in,
                        // with subscription status 0, no matter what the response's
                        // is_subscription says.
                        editor.putInt(HAVE_ACCOUNT_STATUS, 1);
                        editor.putInt(USER_ACCOUNT_VERIFIED, 1);
                        editor.putInt(SUBSCRIPTION_STATUS, 0);
                        editor.putInt(USER_ACCOUNT_VERIFIED, 1);
                        editor.putInt(LOGGED_IN_STATUS, 1);
                        // commit writes synchronously, so the screens opened next see the stored
                        // user and flags as soon as they read preferences.
                        editor.commit();

                        // QuickView receives the user through its argument bundle rather than by
                        // reading the preferences back.
                        QuickView quickView = new QuickView();
                        Bundle bundle = new Bundle();
                        // The notification tag is added only when context matches. Otherwise the
                        // bundle has no "context" key at all.
                        if(!AppHelper.isEmptyString(context)) {
                            if (context.equalsIgnoreCase("notification"))
                                bundle.putString("context", "notification");
                        }
                        bundle.putString("id", user.getId());
                        bundle.putString("username", user.getUsername());
                        bundle.putString("fullname_work", user.getFullname_work());
                        bundle.putString("fullname", user.getFullname());
                        bundle.putString("email", user.getEmail());
                        bundle.putString("website", user.getWebsite());
                        bundle.putString("mobile_number", user.getMobile_number());
                        bundle.putString("phone", user.getPhone());
                        bundle.putString("phone_work", user.getPhone_work());
                        bundle.putString("bmi", user.getBmi());
                        bundle.putString("weight", user.getWeight());
                        bundle.putString("height", user.getHeight());
                        bundle.putString("salt", user.getSalt());
                        bundle.putString("sex", user.getSex());
                        bundle.putString("country_id", user.getCountry_id());
                        bundle.putString("country_work_id", user.getCountry_work_id());
                        bundle.putString("province_id", user.getProvince_id());
                        bundle.putString("province_work_id", user.getProvince_work_id());
                        bundle.putString("area_id", user.getArea_id());
                        bundle.putString("area_work_id", user.getArea_work_id());
                        bundle.putString("address", user.getAddress());
                        bundle.putString("address_work", user.getAddress_work());
                        bundle.putString("avenue", user.getAvenue());
                        bundle.putString("block", user.getBlock());
                        bundle.putString("street", user.getStreet());
                        bundle.putString("street_work", user.getStreet_work());
                        bundle.putString("house_number", user.getHouse_number());
                        bundle.putString("avenue_work", user.getAvenue_work());
                        bundle.putString("block_work", user.getBlock_work());
                        bundle.putString("house_number_work", user.getHouse_number_work());
                        bundle.putString("floor", user.getFloor());
                        bundle.putString("floor_work", user.getFloor_work());
                        bundle.putString("latitud", user.getLatitud());
                        bundle.putString("longitud", user.getLongitud());
                        bundle.putString("clinic_id", user.getClinic_id());
                        bundle.putString("isAdmin", user.getIsAdmin());
                        bundle.putString("role_id", user.getRole_id());
                        bundle.putString("deviceType", user.getDeviceType());
                        bundle.putString("deviceToken", user.getDeviceToken());
                        bundle.putString("api_token", user.getApi_token());
                        bundle.putString("membership_start", user.getMembership_start());
                        bundle.putString("membership_end", user.getMembership_end());
                        bundle.putString("package_id", user.getPackage_id());
                        bundle.putString("package_duration_id", user.getPackage_duration_id());
                        bundle.putString("doctor_id", user.getDoctor_id());
                        bundle.putString("remember_token", user.getRemember_token());
                        bundle.putString("active", user.getActive());
                        bundle.putString("days_left", user.getDays_left());
                        bundle.putString("autoapprove_menus", user.getAutoapprove_menus());
                        bundle.putString("standard_menu_id", user.getStandard_menu_id());
                        bundle.putString("note", user.getNote());
                        bundle.putString("delivery", user.getDelivery());
                        bundle.putString("created_at", user.getCreated_at());
                        bundle.putString("updated_at", user.getUpdated_at());
                        bundle.putString("days", user.getDays());
                        bundle.putString("week", user.getWeek());
                        // The bundle gets the relative image path from the user object, unlike the
                        // preference entry, which holds the full address.
                        bundle.putString("profile_image", user.getProfile_image());
                        bundle.putString("is_sent_notification", user.getIs_sent_notification());
                        bundle.putString("is_verify_mobile", user.getIs_verify_mobile());
                        bundle.putString("is_weekend_address_same", user.getIs_weekend_address_same());
                        bundle.putString("is_subscription", user.getIs_subscription());
                        bundle.putString("sum_point", user.getSum_point());
                        bundle.putString("count_day", user.getCount_day());
                        // remind_day and sum_cash_back are not in the bundle. QuickView can reach
                        // them only through the preferences.
                        quickView.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                        // Replacing the content container takes the sign-up form off screen, and
                        // the back stack entry lets Back bring it back.
                        fragmentTransaction.replace(R.id.content_container, quickView).addToBackStack(null).commitAllowingStateLoss();

                        // The menu swap is a separate transaction with its own back stack entry.
                        // Back therefore undoes the menu change first and the content change
                        // second.
                        MenuFragment menuFragment = new MenuFragment();
                        fragmentManager.beginTransaction().replace(R.id.menu_container, menuFragment).addToBackStack(null).commitAllowingStateLoss();
                    } else {
                        // Without an object the user is told that nothing was found, and the host
                        // activity is closed.
                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Network or HTTP failures are logged, the spinner is dismissed and the user is told
            // the request failed. Nothing is stored.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The captured JSON is encoded as UTF-8. If that encoding were unsupported, the
                // failure is logged and a null body is returned.
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Caching is off, so every submit goes to the server instead of being answered from
        // Volley's cache.
        stringRequest.setShouldCache(false);
        // The request is handed to the queue held by MySingleton, which sends it and calls the
        // listeners above on completion.
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Posts a single flag, is_verify_mobile set to "1". On a 200 status it marks the stored
     * account as verified and logged in through the field editor. It shares pd with the sign-up
     * call.
     */
    private  void call_api_verify_mobile() throws JSONException {
        // Unlike the sign-up call, this one builds the dialog from ctx and reads the message
        // through the fragment's getString.
        pd = new ProgressDialog(ctx);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("is_verify_mobile", "1");

        final String requestBody = jsonBody.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://dietapp.example/api/v1/user/verify", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                // Logs the full response text, unlike the registration listener.
                Log.d("DEBUGAPI", "Mobile Verify API >>> "+response);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    // The message is read and thrown away. If it is missing, the exception is
                    // printed, and obj is still assigned for the status read.
                    obj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj == null) {
                    Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    int status = obj.getInt("status");
                    // Only a 200 status changes the flags. Any other status leaves the preferences
                    // as they were, with no message to the user.
                    if(status == 200) {
                        editor.putInt(USER_ACCOUNT_VERIFIED, 1);
                        editor.putInt(LOGGED_IN_STATUS, 1);
                        // commit writes the two flags synchronously through the same editor that
                        // the Firebase token callback uses.
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged, the spinner is dismissed and the user is told the request
                // failed. The account flags stay unchanged.
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Encodes the captured JSON as UTF-8, the same way as the registration request.
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // Caching is off, so each verify call goes to the server instead of being answered from
        // Volley's cache.
        stringRequest.setShouldCache(false);
        // Uses the same shared queue as registration, but gets it through ctx instead of
        // getActivity.
        MySingleton.getInstance(ctx).addToRequestQueue(stringRequest);

    }

}

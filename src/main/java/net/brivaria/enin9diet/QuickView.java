/*
 * Shows a quick-view home screen with three entry points (week progress, food menu, demo menu) and
 * keeps a cached copy of the user's profile and subscription up to date. onCreateView loads the
 * login state, token and package ids from private shared preferences and wires the views. Each
 * visible onResume then fetches the user detail from the server, rewrites the cached profile,
 * recomputes a subscription status code from 0 to 3 and, when both package ids are present,
 * fetches that package to cache its titles, meal count and the selected duration's pricing. The
 * fields package_id, package_duration_id and remind_day are shared: preferences seed them,
 * responses overwrite them, and the food-menu tap reads them. The food-menu tap and a "pay"
 * argument both reach goToFoodMenuFlow, which picks the next screen. onCreateView must run before
 * onResume, because rootView, editor and fragmentManager are set there.
 */
package net.brivaria.enin9diet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.style.Circle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickView extends Fragment {
    /**
     * Private preference file named after the app package; every cached user, package and status
     * value below is read from and written to it.
     */
    SharedPreferences sharedPrefs;
    /**
     * One editor, created in onCreateView and shared by all handlers; each group of puts is
     * written with commit(), which writes synchronously before the next step runs.
     */
    SharedPreferences.Editor editor;
    /**
     * Used for every navigation in this class; pushed screens are added into content_container
     * with a back-stack entry, so the back button returns here.
     */
    FragmentManager fragmentManager;
    /**
     * fl_back and fl_drawer live in the hosting activity's toolbar; fl_root is this fragment's
     * content, revealed only once loading has finished.
     */
    FrameLayout fl_drawer, fl_back, fl_root;
    Context ctx;
    TextView toolbarTextView;
    ProgressDialog pd;
    /**
     * Spinner bound in call_api_getUserDetail and hidden when the load chain reaches a finished
     * state.
     */
    ProgressBar progressBar;

    /**
     * Inflated layout; initViews and call_api_getUserDetail look views up in it, so it must be set
     * first.
     */
    View rootView;

    String language;
    /**
     * Read from preferences in onCreateView with a null default, which replaces this initial
     * value; it is sent in both the query string and the JSON body of each request.
     */
    String api_token = "";
    /**
     * Rebuilt by each request method before its request is created.
     */
    String json_url;
    /**
     * context holds the optional "context" argument, where "pay" makes the package response route
     * on once and is then cleared. package_id, package_duration_id and remind_day are seeded from
     * preferences and overwritten by responses. The updated_ pair is captured only when both ids
     * are non-empty and is used to pick the subscribed duration.
     */
    String context, package_id, package_duration_id, updated_package_id, updated_package_duration_id,
            is_subscription, remind_day = "", fcm_token = "";
    /**
     * logged_in_status must be 1 for the cached ids to be loaded. subscription_status is read only
     * in onCreateView (and set to 3 when the server reports the plan frozen), so the routing checks
     * compare against the value stored when the view was created, not the value just written.
     */
    int logged_in_status = 0, subscription_status = 0;


    //user
    String id, username;

    //menu
    LinearLayout ll_menu_root_1;

    //header flow
    ImageView iv_intro_img;
    TextView tv_content, tv_progress, tv_food_menu, tv_demo_menu;
    String title, content;

    /**
     * Preference keys. Each value is stored under the key's own text, so changing a string moves
     * that value to a new key and leaves the old stored data unread.
     */
    private static final String USER_ID = "USER_ID";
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
    private static final String REMIND_DAY = "REMIND_DAY";
    private static final String SUBSCRIBED_PACKAGE_ID = "SUBSCRIBED_PACKAGE_ID";
    private static final String SUBSCRIBED_PACKAGE_TITLEAR = "SUBSCRIBED_PACKAGE_TITLEAR";
    private static final String SUBSCRIBED_PACKAGE_TITLEEN = "SUBSCRIBED_PACKAGE_TITLEEN";
    private static final String SUBSCRIBED_PACKAGE_PHOTO = "SUBSCRIBED_PACKAGE_PHOTO";
    private static final String SUBSCRIBED_PACKAGE_DURATION_ID = "SUBSCRIBED_PACKAGE_DURATION_ID";
    private static final String SUBSCRIBED_PACKAGE_DURATION_TITLEAR = "SUBSCRIBED_PACKAGE_DURATION_TITLEAR";
    private static final String SUBSCRIBED_PACKAGE_DURATION_TITLEEN = "SUBSCRIBED_PACKAGE_DURATION_TITLEEN";
    private static final String SUBSCRIBED_PACKAGE_PRICE = "SUBSCRIBED_PACKAGE_PRICE";
    private static final String SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT = "SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT";
    private static final String SUBSCRIBED_PACKAGE_COUNT_DAY = "SUBSCRIBED_PACKAGE_COUNT_DAY";
    private static final String SUBSCRIBED_PACKAGE_MEALS_COUNT = "SUBSCRIBED_PACKAGE_MEALS_COUNT";
    /**
     * Integer key holding the routing code: 0 no package, 1 active, 2 expired, 3 frozen.
     */
    private static final String SUBSCRIPTION_STATUS = "SUBSCRIPTION_STATUS";
    private static final String SUM_POINT = "SUM_POINT";
    private static final String COUNT_DAY = "COUNT_DAY";
    private static final String SUM_CASH_BACK = "SUM_CASH_BACK";
    /**
     * Integer key read with default 0; only the value 1 counts as logged in here.
     */
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String FCM_TOKEN = "FCM_TOKEN";


    /**
     * When the host changes the visibility hint while the fragment stays resumed, the lifecycle
     * does not call onResume again; forwarding the call makes the refresh run each time the
     * fragment becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Make sure that we are currently visible
            if (this.isResumed()) {
                // Only manually call onResume if fragment is already resumed
                // Otherwise allow natural fragment lifecycle to call onResume
                onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments stop here, so they neither hide the shared menu nor send a request;
        // together with setUserVisibleHint this gives one refresh per visible resume.
        if (!getUserVisibleHint()) {
            return;
        }
        //hide menu
        ll_menu_root_1 = (LinearLayout) getActivity().findViewById(R.id.ll_menu_root_1);
        // The menu stays hidden until a response path shows it again. Because onCreateView, and so
        // initViews, runs before onResume, this hide takes effect after initViews has made the
        // menu visible.
        ll_menu_root_1.setVisibility(View.GONE);

        //show menu toggle
        fl_back = (FrameLayout) getActivity().findViewById(R.id.fl_back);
        fl_drawer = (FrameLayout) getActivity().findViewById(R.id.fl_drawer);
        // Back arrow hidden and drawer toggle shown, so this screen acts as a top-level
        // destination.
        fl_back.setVisibility(View.GONE);
        fl_drawer.setVisibility(View.VISIBLE);
        Log.d("DEBUGAPI", "onResume >>>");
        try {
            // Starts the refresh chain: user detail first, then the package detail when ids exist.
            // The JSONException can come only from building the request body.
            call_api_getUserDetail();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.quick_view_screen, container, false);
        Log.d("DEBUGAPI", "onCreateView >>>");

        //initializations
        ctx = getActivity();
        // MODE_PRIVATE keeps the file readable only by this app.
        sharedPrefs = ctx.getSharedPreferences(
                "net.brivaria.enin9diet", Context.MODE_PRIVATE);
        // Read before the login check, so requests carry whatever token is stored even when
        // logged_in_status is not 1.
        api_token = sharedPrefs.getString(API_TOKEN, null);
        logged_in_status = sharedPrefs.getInt(LOGGED_IN_STATUS, 0);
        subscription_status = sharedPrefs.getInt(SUBSCRIPTION_STATUS, 0);
        fcm_token = sharedPrefs.getString(FCM_TOKEN, "");
        // Logs only whether a token is present, never its value; the same pattern is used for
        // api_token below.
        Log.d("DEBUGAPI", "fcm_token  >>> " + (AppHelper.isEmptyString(fcm_token) ? "empty" : "set"));

        // The cached ids load only for a stored user id together with logged_in_status 1;
        // otherwise the fields stay null until the user-detail response fills them.
        if (sharedPrefs.contains(USER_ID) && logged_in_status == 1) {
            id = sharedPrefs.getString(USER_ID, null);
            api_token = sharedPrefs.getString(API_TOKEN, null);
            package_id = sharedPrefs.getString(PACKAGE_ID, null);
            package_duration_id = sharedPrefs.getString(PACKAGE_DURATION_ID, null);
            is_subscription = sharedPrefs.getString(IS_SUBSCRIPTION, null);
            remind_day = sharedPrefs.getString(REMIND_DAY, null);
            Log.d("DEBUGAPI", "onCreateView remind_day>>>" + remind_day);
        }
        // Arguments are optional; without them context stays null, and the later check uses
        // isEmptyString before comparing it.
        if (getArguments() != null) {
            context = getArguments().getString("context");
        }

        Log.d("DEBUGAPI", "api token >>> " + (AppHelper.isEmptyString(api_token) ? "empty" : "set"));

        //shared prefs
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        // Needs rootView set; the click listeners read fragmentManager and the package fields at
        // tap time, not at binding time.
        initViews();

        // The title view belongs to the activity's toolbar, so it is looked up through the
        // activity.
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.quick_view));



        return rootView;
    }

    /**
     * Binds the content views and sets the three click handlers. Because the handlers read fields
     * when tapped, a tap after a response sees the server's package values.
     */
    private void initViews() {
        tv_demo_menu = (TextView) rootView.findViewById(R.id.tv_demo_menu);
        tv_food_menu = (TextView) rootView.findViewById(R.id.tv_food_menu);
        tv_progress = (TextView) rootView.findViewById(R.id.tv_progress);
        iv_intro_img = (ImageView) rootView.findViewById(R.id.iv_intro_img);

        fl_root = (FrameLayout) rootView.findViewById(R.id.fl_root);
        ll_menu_root_1 = (LinearLayout) getActivity().findViewById(R.id.ll_menu_root_1);


        tv_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress entry always opens the week chooser, whatever the subscription
                // state.
                goToChooseWeek();
            }
        });

        tv_food_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the field values as they are at tap time, which may already have been
                // replaced by the latest responses.
                goToFoodMenuFlow(package_id, package_duration_id, remind_day);
            }
        });

        tv_demo_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The demo entry opens the package list tagged with context "demo"; FoodPackages
                // reads the tag from its arguments.
                FoodPackages foodPackages = new FoodPackages();
                //Bundle
                Bundle args = new Bundle();
                args.putString("context", "demo");
                foodPackages.setArguments(args);
                FragmentTransaction trans = fragmentManager.beginTransaction();
                // The four animations are enter, exit, pop-enter and pop-exit, so the same slide
                // pair plays when pushing and when going back.
                trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                // add() rather than replace() leaves this fragment's view under the new one; the
                // back-stack entry lets the back button remove it.
                trans.add(R.id.content_container, foodPackages).addToBackStack(null).commit();
            }
        });

        //show menu
        LinearLayout ll_menu_root_1 = (LinearLayout) getActivity().findViewById(R.id.ll_menu_root_1);
        if (ll_menu_root_1 != null) {
            ll_menu_root_1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pushes the week chooser over this screen with the shared slide animations.
     */
    private void goToChooseWeek() {
        ChooseWeek chooseWeek = new ChooseWeek();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        trans.add(R.id.content_container, chooseWeek).addToBackStack(null).commit();
    }


    /**
     * Sorts the subscription into one of four cases, first match wins, stores its code and opens
     * the matching screen. Because of && short-circuiting, remind_day is parsed only when
     * package_id is non-empty. Examples: package "5", remind "12", stored status 0 gives case 2
     * (MealsCalendar). Package "5", remind "0" gives case 3 (RenewSubscription), even with stored
     * status 3. Package "5", remind "4", status 3 skips case 2 and reaches case 4 (freeze dialog).
     * An empty package_id with a non-empty duration id matches no case, and the tap does nothing.
     */
    private void goToFoodMenuFlow(String package_id, String package_duration_id, String remind_day) {
        //---------------------- 1- if case 1 ----------------------------
        if (AppHelper.isEmptyString(package_id) && AppHelper.isEmptyString(package_duration_id)) {
            //case 1 : user gone while NEW STAGE(not subscribed package)
            editor.putInt(SUBSCRIPTION_STATUS, 0);
            // commit() writes synchronously, so the code is on disk before the transaction starts.
            editor.commit();
            FoodPackages foodPackages = new FoodPackages();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            trans.add(R.id.content_container, foodPackages).addToBackStack(null).commit();

        } else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day) > 0 && subscription_status != 3) {
            //---------------------- 2- if case 2 ----------------------------
            //case 2 : user having ACTIVE subscription (active case)
            editor.putInt(SUBSCRIPTION_STATUS, 1);
            editor.commit();
            MealsCalendar mealsCalendar = new MealsCalendar();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            trans.add(R.id.content_container, mealsCalendar).addToBackStack(null).commit();


        } else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day) == 0) {
            //---------------------- 3- if case 3 ----------------------------
            //case 3 : user having EXPIRED subscription (expired case)
            editor.putInt(SUBSCRIPTION_STATUS, 2);
            editor.commit();
            RenewSubscription renewSubscription = new RenewSubscription();
            FragmentTransaction trans = fragmentManager.beginTransaction();
            trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            trans.add(R.id.content_container, renewSubscription).addToBackStack(null).commit();

        } else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day) != 0 && subscription_status == 3) {
            //---------------------- 4- if case 4 ----------------------------
            //case 4 : user having SUSPENDED subscription (freeze case)
            editor.putInt(SUBSCRIPTION_STATUS, 3);
            editor.commit();
            openFreezeScreen();
        }
    }

    /**
     * Builds the freeze prompt. Yes dismisses the dialog and pushes FreezeSubscription; No and the
     * close icon only dismiss it; setCancelable(true) also lets the back key dismiss it.
     */
    private void openFreezeScreen() {
        final Dialog dialog = new Dialog(ctx);
        // Must be called before setContentView. The transparent window background lets the
        // layout's own shape show without the default dialog frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_freeze);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The views are found through the dialog because they belong to its content view, not to
        // rootView.
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
        Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
        ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
        //if yes - open freeze screen
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first so it does not stay over the pushed screen.
                dialog.dismiss();
                FreezeSubscription freezeSubscription = new FreezeSubscription();
                FragmentTransaction trans = fragmentManager.beginTransaction();
                trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                trans.add(R.id.content_container, freezeSubscription).addToBackStack(null).commit();
            }
        });

        //if no - dismiss
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //if close - dismiss
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Fetches the user detail and mirrors it into preferences. On status 200 it reads data.user
     * plus data-level counters, recomputes the status code, commits everything at once, places
     * MenuFragment in menu_container, and then either chains to call_api_package (both ids
     * present) or reveals the content. For any other status it only shows the server message.
     */
    private void call_api_getUserDetail() throws JSONException {
        //init
        progressBar = (ProgressBar) rootView.findViewById(R.id.spin_kit);
        Circle circle = new Circle();
        progressBar.setIndeterminateDrawable(circle);

        //API
        json_url = "https://mealplan.example/api/v1/user/getUserDetail?api_token=" + api_token;
        //params
        JSONObject js = new JSONObject();
        js.put("api_token", api_token);
        // Declared final so the anonymous request class can return it from getBody.
        final String requestBody = js.toString();
        //request
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, json_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "Get USER UPDATE DETAILS API >>> received");

                        JSONObject jsonResponse = null;
                        String message = "";
                        try {
                            jsonResponse = new JSONObject(response);
                            // If parsing fails, message stays "" and jsonResponse null, which
                            // the check below tells the user.
                            message = jsonResponse.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonResponse == null) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // A non-200 status shows the server message as a toast, and no
                            // preference is written on that path.
                            if (jsonResponse.getInt("status") != 200) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            } else {
                                if (jsonResponse == null) {
                                    return;
                                }
                                try {
                                    // The data object holds remind_day, sum_point, count_day and
                                    // sum_cash_back; the user object is nested inside it.
                                    JSONObject jsonObjectData = jsonResponse.getJSONObject("data");

                                    JSONObject jsonObjectUser = jsonResponse.getJSONObject("data").getJSONObject("user");

                                    // All reads come before any editor write, so a missing key
                                    // throws here and jumps to the catch with no preference
                                    // changed.
                                    String id = jsonObjectUser.getString("id");
                                    String username = jsonObjectUser.getString("username");
                                    String fullname_work = jsonObjectUser.getString("fullname_work");
                                    String fullname = jsonObjectUser.getString("fullname");
                                    String email = jsonObjectUser.getString("email");
                                    String website = jsonObjectUser.getString("website");
                                    String mobile_number = jsonObjectUser.getString("mobile_number");
                                    String phone = jsonObjectUser.getString("phone");
                                    String phone_work = jsonObjectUser.getString("phone_work");
                                    String bmi = jsonObjectUser.getString("bmi");
                                    String weight = jsonObjectUser.getString("weight");
                                    String height = jsonObjectUser.getString("height");
                                    String salt = jsonObjectUser.getString("salt");
                                    String sex = jsonObjectUser.getString("sex");
                                    String country_id = jsonObjectUser.getString("country_id");
                                    String country_work_id = jsonObjectUser.getString("country_work_id");
                                    String province_id = jsonObjectUser.getString("province_id");
                                    String province_work_id = jsonObjectUser.getString("province_work_id");
                                    String area_id = jsonObjectUser.getString("area_id");
                                    String area_work_id = jsonObjectUser.getString("area_work_id");
                                    String address = jsonObjectUser.getString("address");
                                    String address_work = jsonObjectUser.getString("address_work");
                                    String avenue = jsonObjectUser.getString("avenue");
                                    String block = jsonObjectUser.getString("block");
                                    String street = jsonObjectUser.getString("street");
                                    String street_work = jsonObjectUser.getString("street_work");
                                    String house_number = jsonObjectUser.getString("house_number");
                                    String avenue_work = jsonObjectUser.getString("avenue_work");
                                    String block_work = jsonObjectUser.getString("block_work");
                                    String house_number_work = jsonObjectUser.getString("house_number_work");
                                    String floor = jsonObjectUser.getString("floor");
                                    String floor_work = jsonObjectUser.getString("floor_work");
                                    String latitud = jsonObjectUser.getString("latitud");
                                    String longitud = jsonObjectUser.getString("longitud");
                                    String clinic_id = jsonObjectUser.getString("clinic_id");
                                    String isAdmin = jsonObjectUser.getString("isAdmin");
                                    String role_id = jsonObjectUser.getString("role_id");
                                    String deviceType = jsonObjectUser.getString("deviceType");
                                    String deviceToken = jsonObjectUser.getString("deviceToken");
                                    // This local shadows the field: the token is stored in
                                    // preferences, but the api_token field keeps the value read in
                                    // onCreateView, and call_api_package uses that value.
                                    String api_token = jsonObjectUser.getString("api_token");
                                    String membership_start = jsonObjectUser.getString("membership_start");
                                    String membership_end = jsonObjectUser.getString("membership_end");
                                    // These two assign the shared fields, not locals, so later
                                    // taps and routing use the server's package ids.
                                    package_id = jsonObjectUser.getString("package_id");
                                    package_duration_id = jsonObjectUser.getString("package_duration_id");
                                    String doctor_id = jsonObjectUser.getString("doctor_id");
                                    String remember_token = jsonObjectUser.getString("remember_token");
                                    String active = jsonObjectUser.getString("active");
                                    String days_left = jsonObjectUser.getString("days_left");
                                    String autoapprove_menus = jsonObjectUser.getString("autoapprove_menus");
                                    String standard_menu_id = jsonObjectUser.getString("standard_menu_id");
                                    String note = jsonObjectUser.getString("note");
                                    String delivery = jsonObjectUser.getString("delivery");
                                    String created_at = jsonObjectUser.getString("created_at");
                                    String updated_at = jsonObjectUser.getString("updated_at");
                                    String days = jsonObjectUser.getString("days");
                                    String week = jsonObjectUser.getString("week");
                                    String profile_image = jsonObjectUser.getString("profile_image");
                                    String is_sent_notification = jsonObjectUser.getString("is_sent_notification");
                                    String is_verify_mobile = jsonObjectUser.getString("is_verify_mobile");
                                    String is_weekend_address_same = jsonObjectUser.getString("is_weekend_address_same");
                                    String is_subscription = jsonObjectUser.getString("is_subscription");
                                    // remind_day comes from the data object, not from the user
                                    // object, and updates the shared field.
                                    remind_day = jsonObjectData.getString("remind_day");
                                    String sum_point = jsonObjectData.getString("sum_point");
                                    String count_day = jsonObjectData.getString("count_day");
                                    String sum_cash_back = jsonObjectData.getString("sum_cash_back");


                                    User user = new User(id, username, fullname_work, fullname, email, website, mobile_number,
                                            phone, phone_work, bmi, weight, height, salt, sex, country_id, country_work_id,
                                            province_id, province_work_id, area_id, area_work_id, address, address_work, avenue,
                                            block, street, street_work, house_number, avenue_work, block_work, house_number_work,
                                            floor, floor_work, latitud, longitud, clinic_id, isAdmin, role_id, deviceType, deviceToken,
                                            api_token, membership_start, membership_end, package_id, package_duration_id,
                                            doctor_id, remember_token, active, days_left, autoapprove_menus, standard_menu_id,
                                            note, delivery, created_at, updated_at, days, week, profile_image, is_sent_notification,
                                            is_verify_mobile, is_weekend_address_same, is_subscription, sum_point, count_day);


                                    // Turns a relative image path into a full address on the API
                                    // host; an empty value is stored unchanged.
                                    if (!AppHelper.isEmptyString(profile_image)) {
                                        profile_image = "https://mealplan.example/" + profile_image;
                                    }
                                    // These puts are only buffered; the single commit after the
                                    // status is chosen writes the profile and the code together.
                                    editor.putString(USER_ID, id);
                                    editor.putString(USERNAME, username);
                                    editor.putString(FULLNAME_WORK, fullname_work);
                                    editor.putString(FULLNAME, fullname);
                                    editor.putString(EMAIL, email);
                                    editor.putString(WEBSITE, website);
                                    editor.putString(MOBILE_NUMBER, mobile_number);
                                    editor.putString(PHONE, phone);
                                    editor.putString(PHONE_WORK, phone_work);
                                    editor.putString(BMI, bmi);
                                    editor.putString(WEIGHT, weight);
                                    editor.putString(HEIGHT, height);
                                    editor.putString(SALT, salt);
                                    editor.putString(SEX, sex);
                                    editor.putString(COUNTRY_ID, country_id);
                                    editor.putString(COUNTRY_WORK_ID, country_work_id);
                                    editor.putString(PROVINCE_ID, province_id);
                                    editor.putString(PROVINCE_WORK_ID, province_work_id);
                                    editor.putString(AREA_ID, area_id);
                                    editor.putString(AREA_WORK_ID, area_work_id);
                                    editor.putString(ADDRESS, address);
                                    editor.putString(ADDRESS_WORK, address_work);
                                    editor.putString(AVENUE, avenue);
                                    editor.putString(BLOCK, block);
                                    editor.putString(STREET, street);
                                    editor.putString(STREET_WORK, street_work);
                                    editor.putString(HOUSE_NUMBER, house_number);
                                    editor.putString(AVENUE_WORK, avenue_work);
                                    editor.putString(BLOCK_WORK, block_work);
                                    editor.putString(HOUSE_NUMBER_WORK, house_number_work);
                                    editor.putString(FLOOR, floor);
                                    editor.putString(FLOOR_WORK, floor_work);
                                    editor.putString(LATITUD, latitud);
                                    editor.putString(LONGITUD, longitud);
                                    editor.putString(CLINIC_ID, clinic_id);
                                    editor.putString(ISADMIN, isAdmin);
                                    editor.putString(ROLE_ID, role_id);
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
                                    editor.putString(COUNT_DAY, count_day);
                                    editor.putString(SUM_CASH_BACK, sum_cash_back);


                                    // A plan the server reports frozen (is_subscription "3") is
                                    // frozen here too, even on a device that did not freeze it.
                                    if (is_subscription.equals("3")) {
                                        subscription_status = 3;
                                    }

                                    // Same four-way test as goToFoodMenuFlow, but it only stores
                                    // the code and does not navigate; the two must stay in step.
                                    // Example: a code of 3 stored earlier with remind_day "7"
                                    // matches case 4 and stays 3; with remind_day "0" it becomes
                                    // 2.
                                    if (AppHelper.isEmptyString(package_id) && AppHelper.isEmptyString(package_duration_id)) {
                                        editor.putInt(SUBSCRIPTION_STATUS, 0);

                                    } else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day) > 0 && subscription_status != 3) {
                                        editor.putInt(SUBSCRIPTION_STATUS, 1);

                                    } else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day) == 0) {
                                        editor.putInt(SUBSCRIPTION_STATUS, 2);

                                    } else if (!AppHelper.isEmptyString(package_id) && Integer.parseInt(remind_day) != 0 && subscription_status == 3) {
                                        editor.putInt(SUBSCRIPTION_STATUS, 3);
                                    }
                                    // One commit writes all the buffered profile values and the
                                    // status code.
                                    editor.commit();

                                    //display menu on top by default
                                    MenuFragment mMenuFrag = new MenuFragment();
                                    FragmentTransaction mTrans = fragmentManager.beginTransaction();
                                    mTrans.replace(R.id.menu_container, mMenuFrag).addToBackStack(null).commit();

                                    // Only with both ids present is the subscription recorded and
                                    // the package fetched. updated_package_duration_id must be set
                                    // before that call, because its response matches durations
                                    // against it.
                                    if (!AppHelper.isEmptyString(package_id) && !AppHelper.isEmptyString(package_duration_id)) {
                                        updated_package_id = package_id;
                                        updated_package_duration_id = package_duration_id;
                                        editor.putString(SUBSCRIBED_PACKAGE_ID, updated_package_id);
                                        editor.putString(SUBSCRIBED_PACKAGE_DURATION_ID, updated_package_duration_id);
                                        editor.commit();

                                        // The current values go in as arguments; the "pay" routing
                                        // later uses these, not the fields that the package loops
                                        // reassign.
                                        call_api_package(package_id, package_duration_id, remind_day);
                                    } else {
                                        // Without a package there is nothing more to load, so the
                                        // menu and content are shown now and the spinner is
                                        // hidden.
                                        if (ll_menu_root_1 != null) {
                                            ll_menu_root_1.setVisibility(View.VISIBLE);
                                        }
                                        progressBar.setVisibility(View.GONE);
                                        fl_root.setVisibility(View.VISIBLE);
                                    }


                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are logged, the spinner hidden and the user
                        // told; no preference is changed.
                        Log.e("VOLLEY", error.toString());
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }

                }
        ) {
            @Override
            public String getBodyContentType() {
                // Declares JSON so it matches the bytes returned by getBody.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes the body as UTF-8; the catch returns null if the charset is
                    // unsupported.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Response caching is off, so each visible resume asks the server again.
        jsObjRequest.setShouldCache(false);
        // The request goes on the shared queue held by MySingleton; Volley delivers the listener
        // callbacks on the main thread, so the handlers can touch views directly.
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
    }

    /**
     * Fetches one package by id. On status 200 it caches the titles and photo, the meal count, and
     * the titles, prices and day count of the duration whose id equals
     * updated_package_duration_id, then reveals the content. If the fragment was opened with
     * context "pay", it then routes once through goToFoodMenuFlow with the arguments it was given.
     */
    private void call_api_package(String packageId, String packageDurationId, String remindDay) throws JSONException {
        Log.d("DEBUGAPI", "INSIDE SINGLE PACKAGE REQUEST");
        Log.d("DEBUGAPI", "package_id >>> " + packageId);
        Log.d("DEBUGAPI", "api_token >>> " + (AppHelper.isEmptyString(api_token) ? "empty" : "set"));
        //API
        json_url = "https://mealplan.example/api/v1/package?id=" + packageId + "&api_token=" + api_token;
        //params
        JSONObject js = new JSONObject();
        js.put("id", packageId);
        js.put("api_token", api_token);
        final String requestBody = js.toString();
        //request
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, json_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "Single Package API >>> " + response);

                        JSONObject data = null;
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonResponse == null) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // Any status other than 200 ends the handler with no UI change and no
                            // "pay" routing.
                            if (jsonResponse.getInt("status") != 200) {

                            } else {
                                try {
                                    if (jsonResponse != null) {
                                        data = jsonResponse.getJSONObject("data");
                                    } else {
                                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // without package data, still continue with the "pay" check below
                                if (data != null) {
                                    try {
                                        String id = "", titleAr = "", titleEn = "", detailsAr = "",
                                                detailsEn = "", price = "", price_after_discount = "",
                                                active = "", show_mobile = "", photo = "",
                                                background_color = "";

                                        JSONArray jsonArrayMeals = null;
                                        JSONArray jsonArrayPackageDurations = null;

                                        ArrayList<FoodPackageMeal> meals_arrayList = new ArrayList<>();
                                        ArrayList<FoodPackageDuration> package_duration_arrayList = new ArrayList<>();

                                        // Any missing key jumps to the inner catch and skips the
                                        // caching and revealing below, but the "pay" check after
                                        // this block still runs.
                                        id = data.getString("id");
                                        titleAr = data.getString("titleAr");
                                        titleEn = data.getString("titleEn");
                                        detailsAr = data.getString("detailsAr");
                                        detailsEn = data.getString("detailsEn");
                                        price = data.getString("price");
                                        price_after_discount = data.getString("price_after_discount");
                                        active = data.getString("active");
                                        show_mobile = data.getString("show_mobile");
                                        photo = data.getString("photo");
                                        background_color = data.getString("background_color");

                                        jsonArrayMeals = data.getJSONArray("meals");
                                        jsonArrayPackageDurations = data.getJSONArray("package_durations");

                                        //Selected Package Title
                                        Log.d("DEBUGAPI", "Selected Package is >>>" + titleEn);
                                        // Titles and photo are committed before the arrays are
                                        // read, so they survive a parse failure in the meal or
                                        // duration entries.
                                        editor.putString(SUBSCRIBED_PACKAGE_TITLEAR, titleAr);
                                        editor.putString(SUBSCRIBED_PACKAGE_TITLEEN, titleEn);
                                        editor.putString(SUBSCRIBED_PACKAGE_PHOTO, photo);
                                        editor.commit();

                                        if (jsonArrayMeals != null && jsonArrayMeals.length() > 0) {
                                            // For each meal, the pivot object gives the package
                                            // and meal link. The shared package_id field is
                                            // assigned on every pass, so after the loop it holds
                                            // the last meal's pivot package id.
                                            for (int i = 0; i < jsonArrayMeals.length(); i++) {
                                                JSONObject singleMeal = jsonArrayMeals.getJSONObject(i);
                                                String id_meal = singleMeal.getString("id");
                                                String titleAr_meal = singleMeal.getString("titleAr");
                                                String titleEn_meal = singleMeal.getString("titleEn");
                                                String ordering_meal = singleMeal.getString("ordering");
                                                String active_meal = singleMeal.getString("active");
                                                JSONObject pivot = singleMeal.getJSONObject("pivot");
                                                package_id = pivot.getString("package_id");
                                                String meal_id_pivot = pivot.getString("meal_id");

                                                meals_arrayList.add(new FoodPackageMeal(id_meal, titleAr_meal, titleEn_meal, ordering_meal, active_meal, package_id, meal_id_pivot));
                                            }
                                            // The count is the array length, for example "3" for
                                            // three meals; it is written only when the array is
                                            // non-empty, so an empty list keeps any earlier count.
                                            editor.putString(SUBSCRIBED_PACKAGE_MEALS_COUNT, String.valueOf(jsonArrayMeals.length()));
                                            editor.commit();

                                            Log.d("DEBUGAPI", "Package Meals Count is >>> " + jsonArrayMeals.length());
                                        }

                                        if (jsonArrayPackageDurations != null && jsonArrayPackageDurations.length() > 0) {
                                            for (int i = 0; i < jsonArrayPackageDurations.length(); i++) {
                                                JSONObject singleDuration = jsonArrayPackageDurations.getJSONObject(i);
                                                // The shared package_duration_id field is assigned
                                                // on every pass, so after the loop it holds the last
                                                // duration's id.
                                                package_duration_id = singleDuration.getString("id");
                                                String package_id_duration = singleDuration.getString("package_id");
                                                String count_day_duration = singleDuration.getString("count_day");
                                                Log.d("DEBUGAPI", "count_day >>>" + count_day_duration);
                                                String titleEn_Duration = singleDuration.getString("titleEn");
                                                String titleAr_Duration = singleDuration.getString("titleAr");
                                                String price_duration = singleDuration.getString("price");
                                                String price_after_discount_duration = singleDuration.getString("price_after_discount");
                                                String active_duration = singleDuration.getString("active");
                                                package_duration_arrayList.add(new FoodPackageDuration(package_duration_id, package_id_duration, count_day_duration, titleEn_Duration, titleAr_Duration, price_duration, price_after_discount_duration, active_duration));

                                                // Case-insensitive match against the id captured in
                                                // the user-detail response. Example: durations "10",
                                                // "11", "12" with a subscribed id of "11" store only
                                                // duration 11's titles, prices and day count.
                                                if (updated_package_duration_id.equalsIgnoreCase(package_duration_id)) {
                                                    Log.d("DEBUGAPI", "Selected Package Duration is >>>" + titleEn_Duration);
                                                    editor.putString(SUBSCRIBED_PACKAGE_DURATION_TITLEEN, titleEn_Duration);
                                                    editor.putString(SUBSCRIBED_PACKAGE_DURATION_TITLEAR, titleAr_Duration);
                                                    editor.putString(SUBSCRIBED_PACKAGE_PRICE, price_duration);
                                                    editor.putString(SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT, price_after_discount_duration);
                                                    editor.putString(SUBSCRIBED_PACKAGE_COUNT_DAY, count_day_duration);
                                                    editor.commit();
                                                }
                                            }
                                        }

                                        // Reached only when the whole package parsed; this is the
                                        // successful end of the loading chain.
                                        progressBar.setVisibility(View.GONE);
                                        fl_root.setVisibility(View.VISIBLE);

                                        // Looked up again from the activity before being shown, in
                                        // case the field was never set.
                                        ll_menu_root_1 = (LinearLayout) getActivity().findViewById(R.id.ll_menu_root_1);
                                        if (ll_menu_root_1 != null) {
                                            ll_menu_root_1.setVisibility(View.VISIBLE);
                                        }

                                        FoodPackage foodPackage = new FoodPackage(id, titleAr, titleEn, detailsAr,
                                                detailsEn, price, price_after_discount, active, show_mobile,
                                                photo, background_color, meals_arrayList, package_duration_arrayList);


                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                    }
                                }
                                // A "pay" argument routes once to the next subscription screen
                                // after the package loads. Clearing context stops later resumes
                                // from routing again. Example: context "pay", package "5", remind
                                // "30", stored status 0 opens MealsCalendar.
                                if (!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("pay")) {
                                    goToFoodMenuFlow(packageId, packageDurationId, remindDay);
                                    context = "";
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are logged, the spinner hidden and the user told; the "pay"
                        // routing does not run on this path.
                        Log.e("VOLLEY", error.toString());
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }

                }
        ) {
            @Override
            public String getBodyContentType() {
                // Same JSON content type as the user-detail request, matching the body below.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // UTF-8 encoding of the id and token body; null is returned if the charset is
                    // unsupported.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        // Caching is off so package titles and prices are fetched fresh on each refresh.
        jsObjRequest.setShouldCache(false);
        // Queued on the same shared queue as the user-detail request; this request is created only
        // from inside that request's success handler.
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
    }
}

/*
 * Shows the user's current subscription, read from shared preferences, and lets them freeze it or
 * resume it from a chosen date. onCreateView loads the saved login and package values, then
 * initViews fills the labels and sets the button's look and action from subscription_status: 1
 * offers a freeze, 3 offers a resume, and 2 only shows the expired label. A tap posts a JSON
 * request through Volley. On a 200 status the callback sets subscription_status to 3 after a
 * freeze or to 1 after a resume, saves it, restyles the screen and replaces this fragment with
 * MenuFragment. The toolbar title belongs to the host activity and is updated along with the
 * screen.
 */
package net.brivaria.enin9diet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FreezeSubscription extends Fragment {


    /**
     * Root view inflated in onCreateView; initViews looks up every widget in it, so it must be set
     * first.
     */
    View v;
    Button btn_freeze;
    EditText et_start_date;
    TextView tv_package_name,tv_package_duration,tv_package_meal_count,tv_price,tv_instruction,tv_subscription_status,toolbarTextView,tv_content;
    /**
     * Opened on the package's own preferences file in onCreateView; editor is its editor, and both
     * request callbacks use it to save the new status.
     */
    SharedPreferences sharedPrefs;

    String json_url,id,package_id,package_name,package_duration,package_meal_count,language,package_duration_id,is_subscription,content,price,title,currency,symbol,context;
    /**
     * str_calc_date holds the last date computed by getDefaultStartingDate; start_date is copied
     * from the date field when a request is built.
     */
    String start_date,str_calc_date = "";
    String api_token="";
    int logged_in_status=0;
    /**
     * Stays 0 until read from preferences. The values 1, 2 and 3 select the active, expired and
     * frozen layouts, and the two request callbacks switch it between 1 and 3.
     */
    int subscription_status = 0;
    SharedPreferences.Editor editor;
    String remind_day = "";

    String subscribed_package_titleen = "";
    String subscribed_package_titlear ="";
    String subscribed_package_count_day ="";
    String subscribed_package_meals_count ="";
    String subscribed_package_price_after_discount ="";

    /**
     * Keys into the preferences file. onCreateView reads some values through these constants and
     * others through the same text written as literals, so renaming a key means changing both.
     */
    private static final String API_TOKEN = "API_TOKEN";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String USER_ID = "USER_ID";
    private static final String PACKAGE_ID = "PACKAGE_ID";
    private static final String PACKAGE_DURATION_ID = "PACKAGE_DURATION_ID";
    private static final String IS_SUBSCRIPTION = "IS_SUBSCRIPTION";
    private static final String COUNT_DAY = "COUNT_DAY";
    private static final String REMIND_DAY = "REMIND_DAY";
    private static final String SUBSCRIPTION_STATUS = "SUBSCRIPTION_STATUS";
    private static final String SUM_CASH_BACK = "SUM_CASH_BACK";
    private static final String SUM_POINT = "SUM_POINT";

    private static final String SUBSCRIBED_PACKAGE_ID = "SUBSCRIBED_PACKAGE_ID";
    private static final String SUBSCRIBED_PACKAGE_PRICE = "SUBSCRIBED_PACKAGE_PRICE";
    private static final String SUBSCRIBED_PACKAGE_PHOTO = "SUBSCRIBED_PACKAGE_PHOTO";
    private static final String SUBSCRIBED_PACKAGE_TITLEEN = "SUBSCRIBED_PACKAGE_TITLEEN";
    private static final String SUBSCRIBED_PACKAGE_TITLEAR = "SUBSCRIBED_PACKAGE_TITLEAR";
    private static final String SUBSCRIBED_PACKAGE_COUNT_DAY = "SUBSCRIBED_PACKAGE_COUNT_DAY";
    private static final String SUBSCRIBED_PACKAGE_MEALS_COUNT = "SUBSCRIBED_PACKAGE_MEALS_COUNT";
    private static final String SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT = "SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT";
    private static final String SUBSCRIBED_PACKAGE_DURATION_ID = "SUBSCRIBED_PACKAGE_DURATION_ID";
    private static final String SUBSCRIBED_PACKAGE_DURATION_TITLEEN = "SUBSCRIBED_PACKAGE_DURATION_TITLEEN";
    private static final String SUBSCRIBED_PACKAGE_DURATION_TITLEAR = "SUBSCRIBED_PACKAGE_DURATION_TITLEAR";



    /**
     * The hosting activity, set in onCreateView; the request callbacks use it for strings, colours
     * and drawables after their isAdded check.
     */
    Context ctx;
    /**
     * The spinner shown while a request is in flight. Each call creates a new one, and both
     * callbacks close it before the isAdded check, so it closes even when the fragment has gone.
     */
    ProgressDialog pd;

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && isResumed()) {
            // Only manually call onResume if fragment is already visible
            // Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns when this fragment isn't the page the user sees; setUserVisibleHint comes back
        // here once it becomes visible.
        if (!getUserVisibleHint()) {
            return;
        }


    }

    /**
     * Set to "ar" in onCreateView when AppHelper.isAr reports Arabic; initViews uses it to pick
     * which of the two saved package titles to show.
     */
    String lang = "en";
    
    /**
     * Captured in onCreateView so the request callbacks can swap in MenuFragment later.
     */
    FragmentManager fragmentManager;





    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        v = inflater.inflate(R.layout.freeze_subscription_screen, container, false);

        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        // Read before the login check so a token is present even when the block below is skipped.
        // If the token is absent this is null, and JSONObject.put with a null value leaves the key
        // out, so the request body then holds only the date.
        api_token = sharedPrefs.getString(API_TOKEN, null);
        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS",0);
        // Saved values load only when a user id exists and the login flag is 1. Otherwise
        // subscription_status stays 0, no status layout is applied and a button tap sends nothing.
        if(sharedPrefs.contains("USER_ID") && (logged_in_status == 1)) {
            id = sharedPrefs.getString("USER_ID", null);
            api_token = sharedPrefs.getString("API_TOKEN", null);
            package_id = sharedPrefs.getString("PACKAGE_ID", null);
            package_duration_id = sharedPrefs.getString(PACKAGE_DURATION_ID, null);
            is_subscription = sharedPrefs.getString(IS_SUBSCRIPTION, null);
            remind_day = sharedPrefs.getString("REMIND_DAY",null);
            subscription_status = sharedPrefs.getInt("SUBSCRIPTION_STATUS",0);
            subscribed_package_titleen = sharedPrefs.getString(SUBSCRIBED_PACKAGE_TITLEEN,"");
            subscribed_package_titlear = sharedPrefs.getString(SUBSCRIBED_PACKAGE_TITLEAR,"");
            subscribed_package_count_day = sharedPrefs.getString(SUBSCRIBED_PACKAGE_COUNT_DAY,"");
            subscribed_package_meals_count= sharedPrefs.getString(SUBSCRIBED_PACKAGE_MEALS_COUNT,"");
            subscribed_package_price_after_discount = sharedPrefs.getString(SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT,"");
        }

        if (AppHelper.isAr(ctx)) {
            lang = "ar";
        }






        // initViews needs v and the values loaded above, so it runs after both.
        initViews();
        // The title view lives in the activity's toolbar, not in v, so it is looked up through the
        // activity. A status other than 1 or 3 leaves its text as it was.
        toolbarTextView = (TextView) ((AppCompatActivity)getActivity()).findViewById(R.id.toolbar_title);
        if (subscription_status == 1) {

            toolbarTextView.setText(ctx.getString(R.string.freeze_subscription));
        }else if(subscription_status ==3)
        {
            toolbarTextView.setText(ctx.getString(R.string.resume_subscription));
        }

        return v;



    }

    /**
     * Looks up the widgets, fills the date field with a default three days ahead, applies the
     * layout for subscription_status and fills the package details. The click listener reads
     * subscription_status at tap time, so it follows the value the callbacks change.
     */
    private void initViews() {

        btn_freeze = (Button) v.findViewById(R.id.btn_freeze);
        et_start_date = (EditText) v.findViewById(R.id.et_start_date);
        et_start_date.setText(getDefaultStartingDate());

        tv_package_duration = (TextView) v.findViewById(R.id.tv_package_duration);
        tv_package_meal_count = (TextView) v.findViewById(R.id.tv_package_meal_count);
        tv_package_name = (TextView) v.findViewById(R.id.tv_package_name);
        tv_price = (TextView) v.findViewById(R.id.tv_price);
        tv_subscription_status = (TextView) v.findViewById(R.id.tv_subscription_status);
        tv_instruction = (TextView) v.findViewById(R.id.tv_instruction);

        new MyEditTextDatePicker(ctx,et_start_date);

        // Status 1 shows a green active label and a freeze button. Status 2 shows only the expired
        // label and leaves the button in its layout style. Status 3 shows a frozen label and a
        // green resume button. Any other value changes none of these views.
        if(subscription_status == 1)
        {
            tv_subscription_status.setText(ctx.getString(R.string.active));
            tv_subscription_status.setTextColor(ctx.getResources().getColor(R.color.green));

            btn_freeze.setText(ctx.getString(R.string.freeze));
            btn_freeze.setBackground(ctx.getResources().getDrawable(R.drawable.bg_btn_primary));

            tv_instruction.setText(ctx.getString(R.string.freeze_your_subscription_by_choosing_starting_date));
            tv_instruction.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            btn_freeze.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
        }
        else if(subscription_status == 2)
            {
                tv_subscription_status.setText(ctx.getString(R.string.expired));
                tv_subscription_status.setTextColor(ctx.getResources().getColor(R.color.red));
            }
        else if(subscription_status == 3)
        {
            tv_instruction.setText(ctx.getString(R.string.resume_your_subscription_by_choosing_starting_date));
            tv_instruction.setTextColor(ctx.getResources().getColor(R.color.green));

            tv_subscription_status.setText(ctx.getString(R.string.freezed));
            tv_subscription_status.setTextColor(ctx.getResources().getColor(R.color.red));

            btn_freeze.setText(ctx.getString(R.string.resume));
            btn_freeze.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
            btn_freeze.setTextColor(ctx.getResources().getColor(R.color.white));
        }

        // Only the title in the current language is shown; if it is empty the layout's text stays,
        // with no fallback to the other language.
        if ((lang.equalsIgnoreCase("en")) && (!AppHelper.isEmptyString(subscribed_package_titleen))) {
            tv_package_name.setText( subscribed_package_titleen);
        }

        if ((lang.equalsIgnoreCase("ar")) && (!AppHelper.isEmptyString(subscribed_package_titlear))) {
            tv_package_name.setText( subscribed_package_titlear);
        }

        // Each detail is written only when its saved value is non-empty; a meal count of "3" shows
        // as "3 " followed by the meals_a_day string.
        if (!AppHelper.isEmptyString(subscribed_package_meals_count) ) {
            tv_package_meal_count.setText(subscribed_package_meals_count      + " " + ctx.getResources().getString(R.string.meals_a_day) );
        }

        if (!AppHelper.isEmptyString(subscribed_package_count_day) ) {
            tv_package_duration.setText(subscribed_package_count_day + " " + ctx.getResources().getString(R.string.days_subscription));
        }

        if (!AppHelper.isEmptyString(subscribed_package_price_after_discount) ) {
            tv_price.setText( subscribed_package_price_after_discount);
        }

        btn_freeze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is made on each tap, so after a successful freeze (status 3) the same
                // button sends a resume request. Status 0 or 2 sends nothing.
                if(subscription_status == 1)
                {
                    // A JSONException here comes from building the request body and is only
                    // printed.
                    try {
                        call_api_freeze_days();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(subscription_status ==3)
                {
                    try {
                        call_api_cancel_freeze_days();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });


    }

    /**
     * Builds today's date as yyyy-MM-dd by hand. Calendar.MONTH counts from 0, hence the +1, and a
     * month or day below 10 gets a leading zero, so month 3 and day 7 give "-03-07".
     */
    private String getTodayDate() {        // Create a new Calendar.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        String year_s = String.valueOf(calendar.get(Calendar.YEAR));
        int month = calendar.get(Calendar.MONTH)+1;
        String month_s = String.valueOf(month);
        if(month < 10)
        {
            month_s = "0" + month;
        }
        String day_s  = String.valueOf(calendar.get(Calendar.DATE));
        if(calendar.get(Calendar.DATE) < 10)
        {
            day_s = "0" + calendar.get(Calendar.DATE) ;
        }

        return year_s + "-" + month_s + "-" + day_s;

    }
    /**
     * Returns the date three days after today as yyyy-MM-dd. Today's string is parsed back into a
     * Calendar, and the loop adds one day three times (x = 0, 1, 2). Calendar.add rolls over month
     * and year ends, so day 29 of a 30-day month gives day 2 of the next month.
     */
    private String getDefaultStartingDate() {

        String str_todays_date = getTodayDate();

        // Get the date today using Calendar object.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        Calendar c = Calendar.getInstance(Locale.ENGLISH);

        try {
            // If parsing fails the exception is only printed, and c keeps the current time from
            // getInstance, so the result is still three days ahead.
            c.setTime(df.parse(str_todays_date)); // Now use today date.
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        for(int x=0;x<=2;x++) {

            c.add(Calendar.DATE, 1); // Adding days
            // Only the last pass's value is returned; it is also kept in the str_calc_date field.
            str_calc_date =  dt.format(c.getTime());

        }

        return str_calc_date;
    }

    /**
     * Posts api_token and the field's text, under start_day, to the freeze endpoint. It returns
     * once the request is queued. The listeners run later on the main thread, when the fragment
     * may already be gone.
     */
    private void call_api_freeze_days() throws JSONException
    {

        start_date =et_start_date.getText().toString();


            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage(ctx.getString(R.string.processing_wait));
            pd.setIndeterminate(true);
            // Back can close the spinner, but the request keeps running and its callback still
            // acts on the result.
            pd.setCancelable(true);
            pd.show();


            JSONObject jsonBody = new JSONObject();
            jsonBody.put("api_token", api_token);
            jsonBody.put("start_day", start_date);
            // Built once here; the getBody override below returns its UTF-8 bytes.
            final String requestBody = jsonBody.toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST,  "https://subscriptions.example/api/v1/user/freezeDay", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    pd.hide();
                    // The response can arrive after the user has left this screen; the check stops
                    // the code below from using a detached fragment.
                    if (!isAdded()) return;

                    String status_message = "";

                    // response
                    Log.d("DEBUGAPI", "Freeze Days API>>> " + response);


                    JSONObject jsonObj = null;

                    try {
                        // A body that isn't JSON leaves jsonObj null; that is told to the user
                        // below.
                        jsonObj = new JSONObject(response);
                        // If the body is valid JSON but has no "message", this throws after
                        // jsonObj is already set, so the code goes on with an empty
                        // status_message.
                        status_message = jsonObj.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonObj == null) {
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                        return;
                    }

                    try {

                        // A missing or non-numeric "status" throws here, and the catch below only
                        // prints it, so the user sees no message. Any status other than 200 shows
                        // the server's message, which may be empty.
                        if (jsonObj.getInt("status")  == 200) {


                            // Arabic users get the app's own success string; others see the
                            // server's message text.
                            if(AppHelper.isAr(ctx)){
                                Toast.makeText(getActivity(), ctx.getResources().getString(R.string.freeze_success), Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(getActivity(), status_message, Toast.LENGTH_LONG).show();
                            }

                            tv_subscription_status.setText(ctx.getString(R.string.freezed));
                            tv_subscription_status.setTextColor(ctx.getResources().getColor(R.color.red));

                            // Saved with commit, which writes at once, before the fragment is
                            // replaced. If the user comes back with Back, onCreateView rebuilds
                            // the screen from preferences and reads this 3, which gives the resume
                            // layout.
                            subscription_status = 3;
                            editor.putInt("SUBSCRIPTION_STATUS",subscription_status);
                            editor.commit();


                            btn_freeze.setText(ctx.getString(R.string.resume));
                            btn_freeze.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
                            btn_freeze.setTextColor(ctx.getResources().getColor(R.color.white));
                            toolbarTextView.setText(ctx.getString(R.string.resume_subscription));



                            tv_instruction.setText(ctx.getString(R.string.resume_your_subscription_by_choosing_starting_date));
                            tv_instruction.setTextColor(ctx.getResources().getColor(R.color.green));


                            // After success the user is sent to the menu; the transaction goes on
                            // the back stack so Back returns here. It may come after the state was
                            // saved, when the app went to the background.
                            MenuFragment menuFragment = new MenuFragment();
                            fragmentManager.beginTransaction()
                                    .replace(R.id.menu_container, menuFragment)
                                    .addToBackStack(null)
                                    .commitAllowingStateLoss();



                        }
                        else
                        {

                            Toast.makeText(getActivity(), status_message, Toast.LENGTH_LONG).show();



                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors are logged, the progress dialog closed and the user
                    // told.
                    Log.e("VOLLEY", error.toString());
                    pd.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();

                }
            }) {
                @Override
                public String getBodyContentType() {
                    // Marks the body as JSON; without this override Volley would label it
                    // form-encoded.
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // On an encoding failure the request goes out with no body. UTF-8 is a
                        // charset every Java platform must support, so that branch is not expected
                        // to run.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }
            };


            // request add
            stringRequest.setShouldCache(false);
            MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);



    }

    /**
     * Same flow as call_api_freeze_days, but it posts the field's date under resume_date to the
     * resume endpoint. On success it sets the status back to 1 and restores the freeze layout.
     */
    private void call_api_cancel_freeze_days() throws JSONException
    {

        start_date =et_start_date.getText().toString();


        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();


        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        // The resume request carries its date under this key, not the start_day key of the freeze
        // request.
        jsonBody.put("resume_date", start_date);
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://subscriptions.example/api/v1/user/cancelFreezeDay", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                pd.hide();
                if (!isAdded()) return;

                String status_message = "";

                // response
                Log.d("DEBUGAPI", "Resume Days API >>> " + response);


                // As in the freeze callback, a non-JSON body shows request_failed, while JSON
                // without "message" goes on with an empty message.
                JSONObject jsonObj = null;

                try {
                    jsonObj = new JSONObject(response);
                    status_message = jsonObj.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObj == null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    return;
                }

                try {

                    // Only status 200 changes state; a missing "status" is printed and the user
                    // sees nothing.
                    if (jsonObj.getInt("status")  == 200) {


                        if(AppHelper.isAr(ctx))
                        {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.freeze_cancel_success), Toast.LENGTH_LONG).show();
                        }
                        else {
                            Toast.makeText(getActivity(), status_message, Toast.LENGTH_LONG).show();
                        }

                        tv_subscription_status.setText(ctx.getString(R.string.active));
                        tv_subscription_status.setTextColor(ctx.getResources().getColor(R.color.green));

                        // Saved at once, so a reopened screen shows the active layout and the
                        // freeze button.
                        subscription_status = 1;
                        editor.putInt("SUBSCRIPTION_STATUS",subscription_status);
                        editor.commit();



                        tv_instruction.setText(ctx.getString(R.string.freeze_your_subscription_by_choosing_starting_date));
                        tv_instruction.setTextColor(ctx.getResources().getColor(R.color.red));


                        btn_freeze.setText(ctx.getString(R.string.freeze));
                        btn_freeze.setBackground(ctx.getResources().getDrawable(R.drawable.bg_btn_primary));
                        toolbarTextView.setText(ctx.getString(R.string.freeze_subscription));
                        btn_freeze.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));


                        MenuFragment menuFragment = new MenuFragment();
                        fragmentManager.beginTransaction()
                                .replace(R.id.menu_container, menuFragment)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();



                    }
                    else
                    {

                        Toast.makeText(getActivity(), status_message, Toast.LENGTH_LONG).show();



                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors close the spinner and, while the fragment is still
                // added, show request_failed.
                Log.e("VOLLEY", error.toString());
                pd.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };


        // request add
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);



    }




}

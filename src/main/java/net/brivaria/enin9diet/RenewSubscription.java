/*
 * Shows the renewal screen for a logged-in user and turns the user's choices into renewal requests
 * to a remote diet service. onCreateView reads the stored subscription from shared preferences,
 * fills the summary views and fires a GET for the current package; that response fills
 * package_durations, which the duration dialog reads later. The coupon request sets coupon_code
 * and discount_amount, and the balance toggle sets wallet. call_api_payment sends all three, so a
 * coupon only counts if it is applied before a renew button is pressed. A successful payment
 * response opens a server-supplied web page and swaps in QuickView and MenuFragment.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in fields because the click listeners, dialogs and Volley callbacks created in
 * several methods must read and write the same values after onCreateView has returned.
 */
public class RenewSubscription extends Fragment {

    View rootView;
    Context ctx;
    /**
     * Both dialogs are fields so that the button listeners attached inside them can dismiss or
     * hide the dialog that created them.
     */
    Dialog dialog_renew_same_package,subscription_dialog;
    FragmentManager fragmentManager;
    TextView tv_content,toolbarTextView,tv_balance,tv_package_duration,tv_package_meal_count,tv_package_name,
            tv_lbl_balance_no,tv_lbl_balance_yes, tv_price,tv_discount_amount,tv_price_after_discount,tv_currency;
    Button btn_renew_same_package,btn_renew_different_package,btn_apply;
    EditText et_promo_code;
    ImageView iv_symbol;
    ScrollView sv_root;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * One progress dialog is shared by the coupon and payment requests; each call creates a new
     * one here, and that request's success callback hides whichever instance is current.
     */
    ProgressDialog pd;
    /**
     * api_token starts as an empty string but is always overwritten in onCreateView by the stored
     * value, which is null when the key is absent.
     */
    String id, api_token="", title,json_url,is_subscription, context,content,sum_point;
    String language,package_id,package_duration_id;
    /**
     * A value of 1 means logged in; any other value skips loading the stored subscription data.
     */
    int logged_in_status = 0;
    /**
     * Defaults to 0 when not stored; the renew buttons branch on the values 0 to 3 and do nothing
     * for any other value.
     */
    int subscription_status = 0;
    String remind_day = "";
    String email="";
    String weight="";
    String height="";
    String gender="";
    String starting_date="";
    String subscribed_package_titleen="";
    String subscribed_package_titlear="";
    String subscribed_package_count_day="";
    String subscribed_package_meals_count="";
    String subscribed_package_price_after_discount="";
    /**
     * Either "en" or "ar", decided once in onCreateView; it picks which stored package title is
     * shown.
     */
    String lang="en";
    /**
     * Sent unchanged as the "wallet" field of the payment body; the No and Yes balance labels set
     * it to "0" or "1".
     */
    String wallet = "0";
    /**
     * Records which dialog was opened last; it is only written in this class.
     */
    String openDialog = "";
    /**
     * meal_duration holds the label of the spinner item picked in the duration dialog and
     * meal_duration_id the id mapped from it; the id stays empty until a pick, which blocks the
     * Choose Now button.
     */
    String meal_duration = "",meal_duration_id = "";
    /**
     * Labels shown by the duration spinner, one per package duration, in the same order as
     * package_durations.
     */
    List<String> list_meal_duration = new ArrayList<String>();
    List<String> list_meal_duration_title= new ArrayList<String>();
    SearchableSpinner ss_meal_duration;
    /**
     * Maps each spinner label to its duration id, so a key must be the exact same text as the
     * label added to list_meal_duration.
     */
    HashMap<String, String> hashMap_meal_duration = new HashMap<String, String>();
    /**
     * coupon_code and discount_amount stay empty until a coupon request returns status 200; the
     * payment request sends them either way.
     */
    String coupon_code = "";
    String discount_amount = "";
    LinearLayout ll_balance,ll_discount_amount,ll_price_after_discount;

    /**
     * Null until the package request succeeds; the duration dialog iterates it, so that dialog
     * depends on the response having arrived.
     */
    ArrayList<FoodPackageDuration> package_durations;

    /**
     * Base amount sent to the coupon endpoint; it is the stored price after discount copied in
     * onCreateView.
     */
    String total_amount;

    /**
     * When the fragment becomes visible while already resumed, onResume is run again so that its
     * visibility check applies to the new state.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();

        }
    }

    /**
     * Returns early when the fragment is not visible to the user; it does no other work after the
     * super call.
     */
    public void onResume() {
        super.onResume();



        if (!getUserVisibleHint()) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.renew_subscription_screen, container, false);
        ctx = getActivity();
        // The preferences file name and private mode must match the ones used wherever these keys
        // are written, or every read below returns its default.
        sharedPrefs = ctx.getSharedPreferences(
                "net.brivaria.enin9diet", Context.MODE_PRIVATE);

        // Read before the login check as well, so the token field is set even when the user data
        // block below is skipped.
        api_token = sharedPrefs.getString("API_TOKEN",null);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);

        // Only a stored USER_ID together with status 1 loads the subscription values; otherwise
        // id, package_id, package_duration_id and sum_point keep null and the string fields keep
        // their empty defaults.
        if (sharedPrefs.contains("USER_ID") && logged_in_status  == 1) {
            id = sharedPrefs.getString("USER_ID", null);
            api_token = sharedPrefs.getString("API_TOKEN", null);
            package_id = sharedPrefs.getString("PACKAGE_ID", null);
            package_duration_id = sharedPrefs.getString("PACKAGE_DURATION_ID", null);
            Log.d("DEBUGAPI","Existing package duration id >>> " + package_duration_id);
            is_subscription = sharedPrefs.getString("IS_SUBSCRIPTION", null);
            remind_day = sharedPrefs.getString("REMIND_DAY", null);
            sum_point =sharedPrefs.getString("SUM_POINT", null);

            // getInt returns 0 when the key is missing, which the renew buttons treat like status
            // 0.
            subscription_status = sharedPrefs.getInt("SUBSCRIPTION_STATUS", 0);
            subscribed_package_titleen = sharedPrefs.getString("SUBSCRIBED_PACKAGE_TITLEEN", "");
            subscribed_package_titlear = sharedPrefs.getString("SUBSCRIBED_PACKAGE_TITLEAR", "");
            subscribed_package_count_day = sharedPrefs.getString("SUBSCRIBED_PACKAGE_COUNT_DAY", "");
            subscribed_package_meals_count = sharedPrefs.getString("SUBSCRIBED_PACKAGE_MEALS_COUNT", "");
            subscribed_package_price_after_discount = sharedPrefs.getString("SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT", "");



            // The coupon endpoint later receives this as total_amount, so the coupon discount is
            // computed on the stored price after discount.
            total_amount = subscribed_package_price_after_discount;
            Log.d("DEBUGAPI","total_amount  >>> " + total_amount);

            email =  sharedPrefs.getString("EMAIL", "");
            weight =  sharedPrefs.getString("WEIGHT", "");
            height =  sharedPrefs.getString("HEIGHT", "");
            gender =  sharedPrefs.getString("SEX", "");
        }

        Log.d("DEBUGAPI","subscribed_package_price_after_discount >>> " + subscribed_package_price_after_discount);
        Log.d("DEBUGAPI","subscribed_package_count_day >>> " + subscribed_package_count_day);

        // lang defaults to "en" and becomes "ar" only when AppHelper.isAr reports Arabic.
        if (AppHelper.isAr(ctx)) {
            lang = "ar";
        }


        // Must run after the preferences are loaded, because it reads those fields and builds the
        // package request URL from package_id.
        initViews();

        // The title view is in the activity's layout, not this fragment's, and the cast requires
        // the host to be an AppCompatActivity.
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.renew_subscription));

        return rootView;

    }

    /**
     * Starts the package request, binds every view, fills the summary from the loaded fields and
     * wires the toggle, coupon and renew listeners. The request is asynchronous, so its response
     * always runs after this method has finished.
     */
    private void initViews() {
            try {
                // Only queues the request; package_durations stays null until the response is
                // handled on the main thread.
                call_api_package();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        btn_apply = (Button) rootView.findViewById(R.id.btn_apply);
        btn_renew_different_package = (Button) rootView.findViewById(R.id.btn_renew_different_package);
        btn_renew_same_package = (Button) rootView.findViewById(R.id.btn_renew_same_package);

        iv_symbol = (ImageView) rootView.findViewById(R.id.iv_symbol);

        ll_balance = (LinearLayout) rootView.findViewById(R.id.ll_balance);
        ll_discount_amount = (LinearLayout) rootView.findViewById(R.id.ll_discount_amount);
        ll_price_after_discount = (LinearLayout) rootView.findViewById(R.id.ll_price_after_discount);
        sv_root = (ScrollView) rootView.findViewById(R.id.sv_root);

        tv_balance = (TextView) rootView.findViewById(R.id.tv_balance);
        tv_currency = (TextView) rootView.findViewById(R.id.tv_currency);
        tv_lbl_balance_no = (TextView) rootView.findViewById(R.id.tv_lbl_balance_no);
        tv_lbl_balance_yes = (TextView) rootView.findViewById(R.id.tv_lbl_balance_yes);

        tv_package_duration =  (TextView) rootView.findViewById(R.id.tv_package_duration);
        tv_package_meal_count = (TextView) rootView.findViewById(R.id.tv_package_meal_count);
        tv_package_name = (TextView) rootView.findViewById(R.id.tv_package_name);

        tv_price =  (TextView) rootView.findViewById(R.id.tv_price);
        tv_discount_amount = (TextView) rootView.findViewById(R.id.tv_discount_amount);
        tv_price_after_discount =  (TextView) rootView.findViewById(R.id.tv_price_after_discount);

        et_promo_code = (EditText) rootView.findViewById(R.id.et_promo_code);

        // The title that matches lang is shown only when it is not empty; otherwise the layout's
        // own text stays.
        if(lang.equalsIgnoreCase("en") && !AppHelper.isEmptyString(subscribed_package_titleen)) {
            tv_package_name.setText(subscribed_package_titleen);
        }
        if(lang.equalsIgnoreCase("ar") && !AppHelper.isEmptyString(subscribed_package_titlear)) {
            tv_package_name.setText(subscribed_package_titlear);
        }
        // The count is prefixed to a localized suffix; for example, a stored "3" becomes "3" plus
        // a space plus the meals_a_day string.
        if(!AppHelper.isEmptyString(subscribed_package_meals_count)) {
            tv_package_meal_count.setText(subscribed_package_meals_count + " " + ctx.getResources().getString(R.string.meals_a_day));
        }
        if(!AppHelper.isEmptyString(subscribed_package_count_day)) {
            tv_package_duration.setText(subscribed_package_count_day + " " +  ctx.getResources().getString(R.string.days_subscription));
        }
        // The stored price is shown as raw text; the currency formatting used for the balance is
        // not applied here.
        if(!AppHelper.isEmptyString(subscribed_package_price_after_discount)) {
            tv_price.setText(subscribed_package_price_after_discount);
        }
        // The balance goes through AppHelper.setTextWithCurrency, unlike the price above.
        if(!AppHelper.isEmptyString(sum_point)) {
            AppHelper.setTextWithCurrency(ctx,tv_balance, sum_point);
        }

        // The whole balance row is hidden when the stored points are exactly the string "0", so
        // the wallet stays "0" because neither toggle can be pressed.
        if(sum_point.equalsIgnoreCase("0")) {
            ll_balance.setVisibility(View.GONE);
        }


        // No and Yes form a two-state toggle: each press sets wallet and swaps the filled and
        // outlined backgrounds and text colours. The initial wallet "0" is set without touching
        // the visuals, which come from the layout.
        tv_lbl_balance_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wallet = "0";
                tv_lbl_balance_no.setBackgroundResource(R.drawable.border_blue_fill_left);
                tv_lbl_balance_yes.setBackgroundResource(R.drawable.border_white_fill_right);

                tv_lbl_balance_no.setTextColor(ctx.getResources().getColor(R.color.white));
                tv_lbl_balance_yes.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            }
        });

        tv_lbl_balance_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wallet = "1";
                tv_lbl_balance_yes.setBackgroundResource(R.drawable.border_blue_fill_right);
                tv_lbl_balance_no.setBackgroundResource(R.drawable.border_white_fill_left);

                tv_lbl_balance_yes.setTextColor(ctx.getResources().getColor(R.color.white));
                tv_lbl_balance_no.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            }
        });

        // An empty promo field only shows a toast; otherwise the coupon request is sent with the
        // field's current text.
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(AppHelper.isEmpty(et_promo_code)) {
                    Toast.makeText(ctx, ctx.getString(R.string.please_enter_discount_code),Toast.LENGTH_SHORT).show();
                }else {
                    try {
                        call_api_apply_coupon();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // Status 0 shows a toast and opens FoodPackages with no arguments; 1 and 3 only show a
        // toast; 2 opens FoodPackages with context "RenewDifferentPackage" so that screen knows it
        // is renewing.
        btn_renew_different_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (subscription_status == 0) {
                    Toast.makeText(getActivity(), ctx.getString(R.string.subscription_status_0), Toast.LENGTH_LONG).show();
                    FoodPackages frag = new FoodPackages();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // The same slide animations are used for entering and for popping back, and
                    // addToBackStack lets Back return to this screen.
                    ft.setCustomAnimations(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right,
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    ft.replace(R.id.content_container, frag).addToBackStack(null).commit();
                } else if (subscription_status == 1) {
                    Toast.makeText(getActivity(), ctx.getString(R.string.subscription_status_1), Toast.LENGTH_LONG).show();
                } else if (subscription_status == 2) {
                    FoodPackages frag = new FoodPackages();
                    Bundle args = new Bundle();
                    args.putString("context", "RenewDifferentPackage");
                    frag.setArguments(args);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right,
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    ft.replace(R.id.content_container, frag).addToBackStack(null).commit();
                } else if (subscription_status == 3) {
                    Toast.makeText(getActivity(), ctx.getString(R.string.subscription_status_3), Toast.LENGTH_LONG).show();
                }
            }
        });



        // Status 0 sends the user to the package list, 1 or 2 open the same-package dialog, and 3
        // only shows a toast; other values do nothing.
        btn_renew_same_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subscription_status == 0) {
                    Toast.makeText(getActivity(), ctx.getString(R.string.subscription_status_0), Toast.LENGTH_LONG).show();
                    FoodPackages frag = new FoodPackages();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right,
                            android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    ft.replace(R.id.content_container, frag).addToBackStack(null).commit();
                } else if (subscription_status == 1 || subscription_status == 2) {
                    openRenewSamePackageDialog();
                } else if (subscription_status == 3) {
                    Toast.makeText(getActivity(), ctx.getString(R.string.subscription_status_3), Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Asks whether to change the duration of the current package. No renews at once with the
     * stored package_duration_id, Yes opens the duration dialog, and the close icon only
     * dismisses.
     */
    private void openRenewSamePackageDialog() {
        openDialog = "renew_same_package_dialog";
        dialog_renew_same_package = new Dialog(ctx);
        dialog_renew_same_package.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_renew_same_package.setContentView(R.layout.dialog_renew_same_package);
        dialog_renew_same_package.setCancelable(true);

        // A transparent window background lets the shape drawn by the dialog layout show instead
        // of the default dialog frame.
        dialog_renew_same_package.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_renew_same_package.show();

        Button btn_no = (Button) dialog_renew_same_package.findViewById(R.id.btn_no);
        Button btn_yes = (Button) dialog_renew_same_package.findViewById(R.id.btn_yes);
        ImageView iv_close = (ImageView) dialog_renew_same_package.findViewById(R.id.iv_close);

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before the request starts, so only the progress dialog stays on screen
                // while it runs.
                dialog_renew_same_package.dismiss();
                try {
                    call_api_payment(package_duration_id);
                    Log.d("DEBUGAPI","Existing package duration id >>> " + package_duration_id);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_renew_same_package.dismiss();
                openRenewSubscriptionDialog();
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_renew_same_package.dismiss();
            }
        });

    }


    /**
     * Opens FoodPackages with context "RenewSamePackage" and passes the current package id,
     * duration id and title so that screen can start from the existing subscription.
     */
    private void goToFoodPackagesScreen() {
        FoodPackages frag = new FoodPackages();
        Bundle args = new Bundle();
        args.putString("context", "RenewSamePackage");
        args.putString("package_id", package_id);
        args.putString("package_duration_id", package_duration_id);

        // Any lang other than "en" uses the Arabic title.
        String subscribed_package_title = lang.equalsIgnoreCase("en")?subscribed_package_titleen:subscribed_package_titlear;
        args.putString("package_title", subscribed_package_title);

        frag.setArguments(args);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        ft.replace(R.id.content_container, frag).addToBackStack(null).commit();
    }

    /**
     * Reuses the subscription dialog layout but hides the meal pack and start date rows, leaving
     * the duration spinner and the Choose Now button. The spinner is built from package_durations,
     * so the package response must have arrived first.
     */
    private void openRenewSubscriptionDialog() {
        openDialog = "subscription_dialog";
        subscription_dialog = new Dialog(ctx);
        subscription_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscription_dialog.setContentView(R.layout.dialog_subscription);
        subscription_dialog.setCancelable(true);

        subscription_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        subscription_dialog.show();

        ss_meal_duration = (SearchableSpinner) subscription_dialog.findViewById(R.id.ss_meal_duration);
        // Fills the spinner and installs the listener that sets meal_duration_id, which Choose Now
        // then checks.
        setupMealDurationSearchableSpinner(ss_meal_duration);

        RelativeLayout rl_meal_pack = (RelativeLayout) subscription_dialog.findViewById(R.id.rl_meal_pack);
        RelativeLayout rl_subscription_start_date = (RelativeLayout) subscription_dialog.findViewById(R.id.rl_subscription_start_date);
        TextView tv_meal_pack = (TextView) subscription_dialog .findViewById(R.id.tv_meal_pack);
        TextView tv_subscription_start_date = (TextView) subscription_dialog.findViewById(R.id.tv_subscription_start_date);
        rl_meal_pack.setVisibility(View.GONE);
        rl_subscription_start_date.setVisibility(View.GONE);
        tv_subscription_start_date.setVisibility(View.GONE);


        // The pack title is set even though its row was hidden above.
        if(lang.equalsIgnoreCase("ar")) {
            tv_meal_pack.setText(subscribed_package_titlear);
        }else {
            tv_meal_pack.setText(subscribed_package_titleen);
        }

        Button btn_choose_now = (Button) subscription_dialog.findViewById(R.id.btn_choose_now);
        btn_choose_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is empty until a spinner item has been picked and mapped, so a toast asks
                // for a duration instead of sending a request.
                if(AppHelper.isEmptyString(meal_duration_id)) {
                    Toast.makeText(ctx, ctx.getString(R.string.pack_duration_missing), Toast.LENGTH_SHORT).show();
                }else {
                    // hide keeps the dialog instance alive, unlike dismiss in the same-package
                    // dialog.
                    subscription_dialog.hide();
                    try {
                        // Only the duration changes; call_api_payment still sends the stored
                        // package_id.
                        call_api_payment(meal_duration_id);
                        Log.d("DEBUGAPI","New package duration id >>> " + meal_duration_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the base amount and the entered code as JSON. On status 200 it reads the first element
     * of the data array, stores coupon_code and discount_amount for the payment request, shows the
     * rounded discount and final amount, and locks the code field and the Apply button. Any other
     * status only shows the server message.
     */
    private void call_api_apply_coupon() throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        String book_url = "https://diet-service.example/api/v1/apply_coupon";
        JSONObject jsonBody_book = new JSONObject();
        // total_amount comes from preferences, so the server computes the discount on the stored
        // price after discount, not on any duration picked later.
        jsonBody_book.put("total_amount", total_amount);
        jsonBody_book.put("coupon_code", et_promo_code.getText().toString());

        // Built once and captured as final so the anonymous getBody override below can return it.
        final String requestBody_book = jsonBody_book.toString();

        StringRequest stringRequest_book = new StringRequest(Request.Method.POST, book_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden before parsing, so a parse failure below does not leave it
                // showing.
                pd.hide();
                Log.d("DEBUGAPI","Apply Coupon API >>> " + response);

                JSONObject root=null;
                String msg = "";

                try {
                    // If the body parses but has no message key, root is still set and msg stays
                    // empty, so the status check below still runs.
                    root = new JSONObject(response);
                    msg = root.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    int result = root.getInt("status");

                    if (result == 200) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

                        try {
                            if (root != null) {
                                // Data is read as an array and only index 0 is used; an empty
                                // array throws and skips the view updates.
                                JSONArray jsonArray = root.getJSONArray("data");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                coupon_code = jsonObject.getString("coupon_code");
                                String coupon_type = jsonObject.getString("coupon_type");
                                // Stored as the server sent it, unrounded, and later posted as
                                // discount_amount, while the view shows a rounded copy.
                                discount_amount = jsonObject.getString("coupon_discount");
                                String coupon_discount_text = jsonObject.getString("coupon_discount_text");
                                String amount_after_coupon = jsonObject.getString("amount_after_coupon");

                                // Each amount is parsed to float and passed to AppHelper.round
                                // with 3 decimal places before currency formatting; a value that
                                // is not numeric throws NumberFormatException, which the
                                // JSONException handlers here do not catch.
                                AppHelper.setTextWithCurrency(ctx,tv_discount_amount,String.valueOf( AppHelper.round(Float.parseFloat( discount_amount),3)));
                                AppHelper.setTextWithCurrency(ctx,tv_price_after_discount,String.valueOf(AppHelper.round(Float.parseFloat(amount_after_coupon),3)));

                                // The field stops taking focus and Apply stops responding, so only
                                // one coupon can be applied while this screen's views exist.
                                et_promo_code.setFocusable(false);
                                btn_apply.setClickable(false);

                                ll_discount_amount.setVisibility(View.VISIBLE);
                                ll_price_after_discount.setVisibility(View.VISIBLE);

                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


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

                Log.e("VOLLEY", error.toString());

            }
        }) {
            // StringRequest sends no body by default, so this override supplies the JSON as UTF-8
            // bytes; if UTF-8 were unsupported it logs and sends no body.
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody_book == null ? null : requestBody_book.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody_book, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // Caching is off so every press sends a fresh request instead of reusing a stored
        // response.
        stringRequest_book.setShouldCache(false);

        // Queued on the shared queue from MySingleton, whose callbacks run on the main thread and
        // may touch views.
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest_book);


    }


    /**
     * Posts the renewal with the stored token and package_id, the given duration id, the default
     * starting date, the wallet choice and any coupon. On status 200 it shows a toast, opens the
     * returned web page and puts QuickView into the content container and a new MenuFragment into
     * the menu container, each on the back stack.
     */
    private void call_api_payment(String new_meal_duration_id) throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        String book_url = "https://diet-service.example/reNewSubscription";
        JSONObject jsonBody_book = new JSONObject();
        jsonBody_book.put("api_token", api_token);
        Log.d("DEBUGAPI","AppHelper.getDefaultStartingDate() >> " + AppHelper.getDefaultStartingDate());
        // The start date is not chosen by the user here, since its row is hidden in the dialog;
        // AppHelper.getDefaultStartingDate supplies it.
        jsonBody_book.put("starting_date", AppHelper.getDefaultStartingDate());
        jsonBody_book.put("package_id", package_id);
        jsonBody_book.put("package_duration_id", new_meal_duration_id);
        // These three values come from earlier user actions: the balance toggle and a successful
        // coupon request; without a coupon, both coupon fields are sent as empty strings.
        jsonBody_book.put("wallet", wallet);
        jsonBody_book.put("coupon_code", coupon_code);
        jsonBody_book.put("discount_amount", discount_amount);



        final String requestBody_book = jsonBody_book.toString();

        StringRequest stringRequest_book = new StringRequest(Request.Method.POST, book_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.hide();
                Log.d("DEBUGAPI","Payment API >>> " + response);

                JSONObject root=null;
                String msg = "";

                try {
                    root = new JSONObject(response);
                    msg = root.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    int result = root.getInt("status");

                    if (result == 200) {

                        // The Arabic toast uses a local string resource, while other languages
                        // show the server's message as sent.
                        if(AppHelper.isAr(ctx)) {
                            Toast.makeText(getActivity(),ctx.getResources().getString(R.string.renew_success), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        }

                        JSONObject data = null;

                        try {
                            if (root != null) {
                                data = root.getJSONObject("data");
                                // Both keys must be present; a missing key throws and skips
                                // opening the page and changing the screens.
                                String walletPayment = data.getString("walletPayment");
                                String webViewUrl = data.getString("webViewUrl");
                                // The page is opened before the fragments are replaced, so the
                                // fragment transactions below run after the page has been
                                // requested.
                                AppHelper.openWebPage(ctx,webViewUrl);


                                QuickView quickView = new QuickView();
                                Bundle args = new Bundle();
                                // QuickView receives context "pay", so it can tell it was opened
                                // after a renewal payment.
                                args.putString("context", "pay");
                                quickView.setArguments(args);

                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                ft.setCustomAnimations(android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right,
                                        android.R.anim.slide_in_left,
                                        android.R.anim.slide_out_right);
                                ft.replace(R.id.content_container, quickView).addToBackStack(null).commit();

                                // The menu is replaced in its own transaction and also added to
                                // the back stack, so Back pops the menu and the content change as
                                // separate steps.
                                MenuFragment menu_frag = new MenuFragment();
                                FragmentTransaction menu_ft = fragmentManager.beginTransaction();
                                menu_ft.replace(R.id.menu_container, menu_frag).addToBackStack(null).commit();

                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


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

                Log.e("VOLLEY", error.toString());

            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody_book == null ? null : requestBody_book.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody_book, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        stringRequest_book.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest_book);


    }

    // Loads the current package so its durations can be offered in the renewal dialog
    private void call_api_package() throws JSONException {

        Log.d("DEBUGAPI","INSIDE SINGLE PACKAGE REQUEST");
        Log.d("DEBUGAPI","package_id >>> " + package_id);
        Log.d("DEBUGAPI","api_token set >>> " + (api_token != null));

        // The package id and token go in the query string, and with no login data both parts carry
        // the text "null".
        String url = "https://diet-service.example/api/v1/package?id=" + package_id + "&api_token=" + api_token;

        // The same values are also sent as a JSON body through the getBody override, even though
        // the request is a GET.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("id", package_id);
        jsonBody.put("api_token", api_token);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("DEBUGAPI", "Single Package API >>> " + response);
                JSONObject root=null;

                try {
                    root = new JSONObject(response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    JSONObject data = null;

                    // Only status 200 is processed; any other status leaves package_durations as
                    // it was, with no message to the user.
                    int result = root.getInt("status");

                    if (result == 200) {

                        try {
                            if (root != null) {
                                data = root.getJSONObject("data");
                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Leaves without building any lists when the data object could not be
                        // read.
                        if(data==null) return;

                        ArrayList<FoodPackageMeal> package_meals = new ArrayList();
                        // A new list replaces the field on every successful response, so the
                        // duration dialog always sees the latest durations.
                        package_durations = new ArrayList<FoodPackageDuration>();

                        try {
                            // Every top-level key is read before the arrays; a missing key throws,
                            // skips both loops and leaves package_durations as an empty list.
                            String id = data.getString("id");
                            String titleAr = data.getString("titleAr");
                            String titleEn = data.getString("titleEn");
                            String detailsAr = data.getString("detailsAr");
                            String detailsEn = data.getString("detailsEn");
                            String price = data.getString("price");
                            String price_after_discount = data.getString("price_after_discount");
                            String active = data.getString("active");
                            String show_mobile = data.getString("show_mobile");
                            String photo = data.getString("photo");
                            String background_color = data.getString("background_color");

                            JSONArray jsonArray_meals = data.getJSONArray("meals");
                            JSONArray jsonArray_package_durations = data.getJSONArray("package_durations");


                            Log.d("DEBUGAPI","Selected Package is >>>" + titleEn);

                            // Each meal, with its pivot package and meal ids, is collected into a
                            // local list that exists only inside this callback.
                            if (jsonArray_meals != null && jsonArray_meals.length() > 0) {
                                for (int i = 0; i < jsonArray_meals.length(); i++) {

                                    JSONObject jsonObject = jsonArray_meals.getJSONObject(i);
                                    String id2 = jsonObject.getString("id");
                                    String titleAr2 = jsonObject.getString("titleAr");
                                    String titleEn2 = jsonObject.getString("titleEn");
                                    String ordering = jsonObject.getString("ordering");
                                    String active2 = jsonObject.getString("active");

                                    JSONObject json_pivot = jsonObject.getJSONObject("pivot");

                                    String pivot_package_id = json_pivot.getString("package_id");
                                    String pivot_meal_id = json_pivot.getString("meal_id");

                                    package_meals.add(new FoodPackageMeal(id2,titleAr2,titleEn2,ordering,active2,pivot_package_id,pivot_meal_id));
                                }
                                Log.d("DEBUGAPI","Package Meals Count is >>> " + jsonArray_meals.length());
                            }

                            // Each duration is kept with all its values as strings, in server
                            // order, which fixes the order of the spinner entries.
                            if (jsonArray_package_durations != null && jsonArray_package_durations.length() > 0) {
                                for (int i = 0; i < jsonArray_package_durations.length(); i++) {
                                    JSONObject jsonObject = jsonArray_package_durations.getJSONObject(i);
                                    String id2 = jsonObject.getString("id");
                                    String package_id2 = jsonObject.getString("package_id");
                                    String count_day = jsonObject.getString("count_day");
                                    Log.d("DEBUGAPI","count_day >>>" + count_day);
                                    String titleEn2 = jsonObject.getString("titleEn");
                                    String titleAr2 = jsonObject.getString("titleAr");
                                    String price2 = jsonObject.getString("price");
                                    String price_after_discount2 = jsonObject.getString("price_after_discount");
                                    String active2 = jsonObject.getString("active");

                                    FoodPackageDuration pack_duration = new FoodPackageDuration(id2,package_id2,count_day,titleEn2,titleAr2,price2,price_after_discount2,active2);
                                    package_durations.add(pack_duration);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());

            }
        })

        {
            @Override
            public byte[] getBody() throws AuthFailureError {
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
        stringRequest.setShouldCache(false);

        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Builds one label per duration as title, " - KD" and a price, using the price after discount
     * when it is above 0 and the full price otherwise, and maps each label to the duration id. For
     * example, titleEn "1 Month" with price_after_discount "120" gives "1 Month - KD120"; with "0"
     * and price "150" it gives "1 Month - KD150".
     */
    private void setupMealDurationSearchableSpinner(SearchableSpinner ss_meal_duration) {
            list_meal_duration.clear();

            if(AppHelper.isAr(ctx)) {
                for (FoodPackageDuration package_duration:package_durations) {


                    // Integer.parseInt needs a whole-number string; a value such as "120.5" throws
                    // NumberFormatException, which is not caught here.
                    if(Integer.parseInt(package_duration.getPrice_after_discount())> 0) {
                        list_meal_duration.add(package_duration.getTitleAr()+ " - " + "KD" + package_duration.getPrice_after_discount());
                        hashMap_meal_duration.put(package_duration.getTitleAr()+ " - " + "KD" + package_duration.getPrice_after_discount(), package_duration.getId());
                    }else {
                        list_meal_duration.add(package_duration.getTitleAr()+ " - " + "KD" + package_duration.getPrice());
                        hashMap_meal_duration.put(package_duration.getTitleAr()+ " - " + "KD" + package_duration.getPrice(), package_duration.getId());
                    }
                    // Titles are collected in the same order as the labels.
                    list_meal_duration_title.add(package_duration.getTitleAr());
                }
            }else {
                for (FoodPackageDuration package_duration:package_durations) {

                    if(Integer.parseInt(package_duration.getPrice_after_discount())> 0) {
                        list_meal_duration.add(package_duration.getTitleEn()+ " - " + "KD" + package_duration.getPrice_after_discount());
                        // The key is built as " -" plus " KD", which gives the same text " - KD"
                        // as the list entry, so the lookup in onItemSelected matches.
                        hashMap_meal_duration.put(package_duration.getTitleEn()+ " -"+ " KD" + package_duration.getPrice_after_discount() , package_duration.getId());
                    }else {
                        list_meal_duration.add(package_duration.getTitleEn()+ " - " + "KD" + package_duration.getPrice());
                        hashMap_meal_duration.put(package_duration.getTitleEn()+ " -"+ " KD" + package_duration.getPrice() , package_duration.getId());
                    }


                    list_meal_duration_title.add(package_duration.getTitleEn());
                }
            }


        // Each entry is drawn with the spinnerlist2 layout, and the label text goes into its view
        // with id item.
        final ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist2, R.id.item, list_meal_duration);


        ss_meal_duration.setTitle(ctx.getResources().getString(R.string.select_meal_duration));
        // The search dialog's only button is labeled "Cancel" with a fixed English string.
        ss_meal_duration.setPositiveButton("Cancel");
        ss_meal_duration.setAdapter(adapter);
        ss_meal_duration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected label is looked up in the map; a label with no key gives a null id.
                meal_duration = adapterView.getSelectedItem().toString();
                meal_duration_id = hashMap_meal_duration.get(meal_duration);



                Log.d("DEBUGAPI","meal_duration >>>" + meal_duration);
                Log.d("DEBUGAPI","meal_duration_id >>>" + meal_duration_id);



            }

            // Nothing is reset when the selection is cleared, so an earlier choice stays in
            // meal_duration_id.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Log.d("DEBUGAPI","list_meal_duration >>>" + list_meal_duration);


    }



    /**
     * These constants hold the same preference key text that onCreateView passes as literal
     * strings; changing a key means changing both.
     */
    private static final String API_TOKEN = "API_TOKEN";
    private static final String USER_ID = "USER_ID";
    private static final String PACKAGE_ID = "PACKAGE_ID";
    private static final String PACKAGE_DURATION_ID = "PACKAGE_DURATION_ID";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String COUNT_DAY = "COUNT_DAY";
    private static final String SEX = "SEX";
    private static final String EMAIL = "EMAIL";
    private static final String WEIGHT = "WEIGHT";
    private static final String HEIGHT = "HEIGHT";
    private static final String IS_SUBSCRIPTION = "IS_SUBSCRIPTION";
    private static final String SUBSCRIPTION_STATUS = "SUBSCRIPTION_STATUS";
    private static final String REMIND_DAY = "REMIND_DAY";
    private static final String SUM_POINT = "SUM_POINT";
    private static final String SUM_CASH_BACK = "SUM_CASH_BACK";
    private static final String SUBSCRIBED_PACKAGE_ID = "SUBSCRIBED_PACKAGE_ID";
    private static final String SUBSCRIBED_PACKAGE_DURATION_ID = "SUBSCRIBED_PACKAGE_DURATION_ID";
    private static final String SUBSCRIBED_PACKAGE_TITLEEN = "SUBSCRIBED_PACKAGE_TITLEEN";
    private static final String SUBSCRIBED_PACKAGE_TITLEAR = "SUBSCRIBED_PACKAGE_TITLEAR";
    private static final String SUBSCRIBED_PACKAGE_COUNT_DAY = "SUBSCRIBED_PACKAGE_COUNT_DAY";
    private static final String SUBSCRIBED_PACKAGE_DURATION_TITLEEN = "SUBSCRIBED_PACKAGE_DURATION_TITLEEN";
    private static final String SUBSCRIBED_PACKAGE_DURATION_TITLEAR = "SUBSCRIBED_PACKAGE_DURATION_TITLEAR";
    private static final String SUBSCRIBED_PACKAGE_MEALS_COUNT = "SUBSCRIBED_PACKAGE_MEALS_COUNT";
    private static final String SUBSCRIBED_PACKAGE_PRICE = "SUBSCRIBED_PACKAGE_PRICE";
    private static final String SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT = "SUBSCRIBED_PACKAGE_PRICE_AFTER_DISCOUNT";
    private static final String SUBSCRIBED_PACKAGE_PHOTO = "SUBSCRIBED_PACKAGE_PHOTO";

}

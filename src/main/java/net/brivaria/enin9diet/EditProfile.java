/*
 * Shows the logged-in user's profile, lets the user edit personal details and a weekday and a
 * weekend delivery address, and uploads a new profile photo. onCreateView copies stored values
 * from the app's SharedPreferences into fields, mapping the weekday form to the stored *_WORK keys
 * and the weekend form to the plain keys. initViews then fills the form, makes every field
 * read-only and wires the listeners. An edit icon unlocks one group of fields, and each save
 * button, or a picked photo, posts to the server through Volley; a reply with JSON status 200
 * writes the server's values back to the preferences and swaps in a new MenuFragment. Both area
 * spinners share list_areas and hashMap_areas, which an asynchronous areas request fills after the
 * spinners already hold their adapters.
 */
package net.brivaria.enin9diet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.jackandphantom.blurimage.BlurImage;
import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in instance fields: values loaded from preferences, the views found in
 * initViews, and the area list filled by network callbacks. Click listeners and Volley callbacks
 * read and write these fields between calls, so a field set by one step is often read by a later,
 * asynchronous one.
 */
public class EditProfile extends Fragment{
    /**
     * Key names for entries in the preferences file opened in onCreateView. Most are read once,
     * when the view is created. Only the personal keys, the address keys, API_TOKEN,
     * IS_WEEKEND_ADDRESS_SAME and PROFILE_IMAGE are written back, each time from a server reply
     * and not from the typed text.
     */
    private static final String ACTIVE                 = "ACTIVE";
    private static final String ADDRESS                = "ADDRESS";
    private static final String ADDRESS_WORK           = "ADDRESS_WORK";
    private static final String API_TOKEN             = "API_TOKEN";
    private static final String AREA_ID               = "AREA_ID";
    private static final String AREA_WORK_ID         = "AREA_WORK_ID";
    private static final String AUTOAPPROVE_MENUS      = "AUTOAPPROVE_MENUS";
    private static final String AVENUE                 = "AVENUE";
    private static final String AVENUE_WORK            = "AVENUE_WORK";
    private static final String BLOCK                  = "BLOCK";
    private static final String BLOCK_WORK             = "BLOCK_WORK";
    private static final String BMI                   = "BMI";
    private static final String CLINIC_ID             = "CLINIC_ID";
    private static final String COUNTRY_ID            = "COUNTRY_ID";
    private static final String COUNTRY_WORK_ID        = "COUNTRY_WORK_ID";
    private static final String COUNT_DAY              = "COUNT_DAY";
    private static final String CREATED_AT            = "CREATED_AT";
    private static final String DAYS                   = "DAYS";
    private static final String DAYS_LEFT              = "DAYS_LEFT";
    private static final String DELIVERY               = "DELIVERY";
    private static final String DEVICETOKEN           = "DEVICETOKEN";
    private static final String DEVICETYPE            = "DEVICETYPE";
    private static final String DOCTOR_ID             = "DOCTOR_ID";
    private static final String EMAIL                 = "EMAIL";
    private static final String FLOOR                 = "FLOOR";
    private static final String FLOOR_WORK             = "FLOOR_WORK";
    private static final String FULLNAME               = "FULLNAME";
    private static final String FULLNAME_WORK               = "FULLNAME_WORK";
    private static final String HEIGHT                = "HEIGHT";
    private static final String HOUSE_NUMBER           = "HOUSE_NUMBER";
    private static final String HOUSE_NUMBER_WORK      = "HOUSE_NUMBER_WORK";
    private static final String ISADMIN               = "ISADMIN";
    private static final String IS_SENT_NOTIFICATION   = "IS_SENT_NOTIFICATION";
    private static final String IS_SUBSCRIPTION               = "IS_SUBSCRIPTION";
    private static final String IS_VERIFY_MOBILE               = "IS_VERIFY_MOBILE";
    private static final String IS_WEEKEND_ADDRESS_SAME = "IS_WEEKEND_ADDRESS_SAME";
    private static final String LATITUD           = "LATITUD";
    private static final String LOGGED_IN_STATUS        = "LOGGED_IN_STATUS";
    private static final String LONGITUD         = "LONGITUD";
    private static final String MEMBERSHIP_END         = "MEMBERSHIP_END";
    private static final String MEMBERSHIP_START       = "MEMBERSHIP_START";
    private static final String MOBILE_NUMBER          = "MOBILE_NUMBER";
    private static final String NOTE                   = "NOTE";
    private static final String PACKAGE_DURATION_ID    = "PACKAGE_DURATION_ID";
    private static final String PACKAGE_ID            = "PACKAGE_ID";
    private static final String PHONE                 = "PHONE";
    private static final String PHONE_WORK               = "PHONE_WORK";
    private static final String PROFILE_IMAGE         = "PROFILE_IMAGE";
    private static final String PROVINCE_ID            = "PROVINCE_ID";
    private static final String PROVINCE_WORK_ID       = "PROVINCE_WORK_ID";
    private static final String REMEMBER_TOKEN         = "REMEMBER_TOKEN";
    private static final String ROLE_ID               = "ROLE_ID";
    private static final String SALT                  = "SALT";
    private static final String SEX                   = "SEX";
    private static final String STANDARD_MENU_ID       = "STANDARD_MENU_ID";
    private static final String STREET                 = "STREET";
    private static final String STREET_WORK            = "STREET_WORK";
    private static final String SUM_POINT               = "SUM_POINT";
    private static final String UPDATED_AT            = "UPDATED_AT";
    private static final String USERNAME              = "USERNAME";
    private static final String USER_ID               = "USER_ID";
    private static final String WEBSITE               = "WEBSITE";
    private static final String WEEK                   = "WEEK";
    private static final String WEIGHT                = "WEIGHT";
    /**
     * Each *_weekday string holds the work address and each *_weekend string the home address.
     * onCreateView fills both sets from the stored *_WORK keys and plain keys, and
     * call_api_updateMeta overwrites them from the text boxes before each save.
     */
    String active, address, address_work, areaSpinnerValue, area_ar, area_en, area_weekday, area_weekday_id, area_weekend, area_weekend_id, area_work_id, areaid, autoapprove_menus, avenue, avenue_weekday, avenue_weekend, avenue_work, back_img;
    /**
     * Last image picked in the photo dialog. getByteData reads it when the upload body is built,
     * so it must be set before call_api_updatePhoto runs.
     */
    Bitmap bitmap;
    String block, block_weekday, block_weekend, block_work, bmi;
    Button btn_edit_profile, btn_forgot_password, btn_save_address_info, btn_save_personal_info, btn_signin;
    String change_password, clinic_id, content, context, count_day;
    ArrayList<String> countryList, countryListIDs, countryListImg;
    String country_ar, country_en, country_id, country_name, country_work_id, countryid, created, created_at;
    Context ctx;
    String days, days_left, delivery, deviceToken, deviceType, doctor_id, edit_address_info, edit_personal_info;
    /**
     * Created once in onCreateView and reused by the photo reply; the personal and address replies
     * each take a fresh editor before writing.
     */
    SharedPreferences.Editor editor;
    String email;
    EditText et_avenue, et_avenue_weekday, et_avenue_weekend, et_block, et_block_weekday, et_block_weekend, et_change_password, et_email, et_floor, et_floor_weekday, et_floor_weekend, et_fullname, et_height, et_house, et_house_weekday, et_house_weekend, et_mobile, et_mobile_weekday, et_mobile_weekend, et_name_weekday, et_name_weekend, et_registered_mobile_number, et_street, et_street_weekday, et_street_weekend, et_username, et_website, et_weight;
    String floor, floor_weekday, floor_weekend, floor_work;
    FragmentManager fragmentManager;
    String fullname, fullname_work;
    ArrayList<String> genderList, genderListIDs, genderListImg;
    String height, house, house_number, house_number_work, house_weekday, house_weekend, id, image, isAdmin, is_sent_notification, is_subscription, is_verify_mobile, is_weekend_address_same;
    ImageView iv_back_img, iv_edit_address_info, iv_edit_personal_info, iv_next, iv_profile, iv_same_address_toggle, iv_select_img;
    String json_url, language, latitud, longitud, membership_end, membership_start, message, mobile, mobile_number, mobile_weekday, mobile_weekend, name, name_weekday, name_weekend, next, note, package_duration_id, package_id;
    /**
     * Progress dialog of the most recent request. Each call_api_* method replaces it, so a reply
     * closes whichever dialog is current, which may not be the one shown when its own request
     * started.
     */
    ProgressDialog pd;
    String phone, phone_work, profile, profile_image, province_id, province_work_id, remember_token;
    RelativeLayout rl_areas, rl_country;
    String role_id, salt, select_img, sex;
    SharedPreferences sharedPrefs;
    Spinner sp_country, sp_gender;
    SearchableSpinner ss_areas, ss_areas_weekday, ss_areas_weekend;
    String standard_menu_id, street, street_weekday, street_weekend, street_work, sum_point;
    ScrollView sv_root;
    String title;
    TextView toolbarTextView, tv_content, tv_note, tv_same_address_toggle, tv_weekdays_toggle, tv_weekend_toggle;
    String updated_at, username;
    View v;
    String website, week, weekdays_toggle, weekend_toggle, weight;
    /**
     * Starts empty, but onCreateView overwrites it with the stored AREA_ID, which is null if that
     * key is absent.
     */
    String area_id = "";
    /**
     * Area display names in server order. The ArrayAdapters of both area spinners wrap this same
     * list object, so the names that the fetch callback appends are the items those adapters read.
     */
    List<String> list_areas = new ArrayList<String>();
    /**
     * Maps a display name (the Arabic or English title, chosen by AppHelper.isAr) back to its area
     * id for the spinner listeners. Two areas with the same display name share one key, and the id
     * put last wins.
     */
    HashMap<String, String> hashMap_areas = new HashMap<String, String>();
    /**
     * 1 when the weekend address is a copy of the weekday one, 0 otherwise. Loaded from
     * IS_WEEKEND_ADDRESS_SAME, flipped by the two toggle views and sent as
     * is_weekend_address_same.
     */
    int same_address_toggle = 0;
    /**
     * Stored LOGGED_IN_STATUS. Only the value 1, together with a stored USER_ID, makes
     * onCreateView load the profile.
     */
    int logged_in_status =0;
    /**
     * Sent in every update request. JSONObject.put drops a key whose value is null, so a null
     * token leaves api_token out of the JSON bodies altogether.
     */
    String api_token = "";
    /**
     * Set by the gender spinner listener only when position 1 or 2 is picked; picking the prompt
     * at position 0 leaves the earlier values in place.
     */
    String gender="", gender_id="";
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if ((isVisibleToUser) && (isResumed())) {
            onResume();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        v = inflater.inflate(R.layout.edit_profile_screen, container, false);
        ctx = getActivity();
        // Every read and write in this fragment goes to this one private preferences file.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString("API_TOKEN", null);
        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
        editor = sharedPrefs.edit();
        // Saved for the click handlers and network callbacks, which run after this method has
        // returned.
        fragmentManager = getFragmentManager();
        // Both conditions must hold. A stored USER_ID with a status of 0, or with no stored
        // status, skips the whole block.
        if (sharedPrefs.contains(USER_ID) && logged_in_status == 1) {
            id = sharedPrefs.getString(USER_ID, null);
            username = sharedPrefs.getString(USERNAME, null);
            fullname_work = sharedPrefs.getString(FULLNAME_WORK, null);
            fullname = sharedPrefs.getString(FULLNAME, null);
            email = sharedPrefs.getString(EMAIL, null);
            website = sharedPrefs.getString(WEBSITE, null);
            mobile_number = sharedPrefs.getString(MOBILE_NUMBER, null);
            phone = sharedPrefs.getString(PHONE, null);
            phone_work = sharedPrefs.getString(PHONE_WORK, null);
            bmi = sharedPrefs.getString(BMI, null);
            weight = sharedPrefs.getString(WEIGHT, null);
            height = sharedPrefs.getString(HEIGHT, null);
            salt = sharedPrefs.getString(SALT, null);
            sex = sharedPrefs.getString(SEX, null);
            country_id = sharedPrefs.getString(COUNTRY_ID, null);
            country_work_id = sharedPrefs.getString(COUNTRY_WORK_ID, null);
            province_id = sharedPrefs.getString(PROVINCE_ID, null);
            province_work_id = sharedPrefs.getString(PROVINCE_WORK_ID, null);
            area_id = sharedPrefs.getString(AREA_ID, null);
            area_work_id = sharedPrefs.getString(AREA_WORK_ID, null);
            address = sharedPrefs.getString(ADDRESS, null);
            address_work = sharedPrefs.getString(ADDRESS_WORK, null);
            avenue = sharedPrefs.getString(AVENUE, null);
            block = sharedPrefs.getString(BLOCK, null);
            street = sharedPrefs.getString(STREET, null);
            street_work = sharedPrefs.getString(STREET_WORK, null);
            house_number = sharedPrefs.getString(HOUSE_NUMBER, null);
            avenue_work = sharedPrefs.getString(AVENUE_WORK, null);
            block_work = sharedPrefs.getString(BLOCK_WORK, null);
            house_number_work = sharedPrefs.getString(HOUSE_NUMBER_WORK, null);
            floor = sharedPrefs.getString(FLOOR, null);
            floor_work = sharedPrefs.getString(FLOOR_WORK, null);
            latitud = sharedPrefs.getString(LATITUD, null);
            longitud = sharedPrefs.getString(LONGITUD, null);
            clinic_id = sharedPrefs.getString(CLINIC_ID, null);
            isAdmin = sharedPrefs.getString(ISADMIN, null);
            role_id = sharedPrefs.getString(ROLE_ID, null);
            deviceType = sharedPrefs.getString(DEVICETYPE, null);
            deviceToken = sharedPrefs.getString(DEVICETOKEN, null);
            api_token = sharedPrefs.getString(API_TOKEN, null);
            membership_start = sharedPrefs.getString(MEMBERSHIP_START, null);
            membership_end = sharedPrefs.getString(MEMBERSHIP_END, null);
            package_id = sharedPrefs.getString(PACKAGE_ID, null);
            package_duration_id = sharedPrefs.getString(PACKAGE_DURATION_ID, null);
            doctor_id = sharedPrefs.getString(DOCTOR_ID, null);
            remember_token = sharedPrefs.getString(REMEMBER_TOKEN, null);
            active = sharedPrefs.getString(ACTIVE, null);
            days_left = sharedPrefs.getString(DAYS_LEFT, null);
            autoapprove_menus = sharedPrefs.getString(AUTOAPPROVE_MENUS, null);
            standard_menu_id = sharedPrefs.getString(STANDARD_MENU_ID, null);
            note = sharedPrefs.getString(NOTE, null);
            delivery = sharedPrefs.getString(DELIVERY, null);
            created_at = sharedPrefs.getString(CREATED_AT, null);
            updated_at = sharedPrefs.getString(UPDATED_AT, null);
            days = sharedPrefs.getString(DAYS, null);
            week = sharedPrefs.getString(WEEK, null);
            profile_image = sharedPrefs.getString(PROFILE_IMAGE, null);
            is_sent_notification = sharedPrefs.getString(IS_SENT_NOTIFICATION, null);
            is_verify_mobile = sharedPrefs.getString(IS_VERIFY_MOBILE, null);
            is_weekend_address_same = sharedPrefs.getString(IS_WEEKEND_ADDRESS_SAME, null);
            is_subscription = sharedPrefs.getString(IS_SUBSCRIPTION, null);
            sum_point = sharedPrefs.getString(SUM_POINT, null);
            count_day = sharedPrefs.getString(COUNT_DAY, null);
            // The form's weekday set is seeded from the *_WORK keys and the weekend set from the
            // plain keys. For example, a stored PHONE_WORK of 55501234 appears in
            // et_mobile_weekday, and PHONE appears in et_mobile_weekend.
            name_weekday = fullname_work;
            name_weekend = fullname;
            mobile_weekend = phone;
            mobile_weekday = phone_work;
            area_weekend_id = area_id;
            area_weekday_id = area_work_id;
            block_weekend = block;
            block_weekday = block_work;
            street_weekend = street;
            street_weekday = street_work;
            avenue_weekend = avenue;
            avenue_weekday = avenue_work;
            floor_weekend = floor;
            floor_weekday = floor_work;
            house_weekend = house_number;
            house_weekday = house_number_work;
            // IS_WEEKEND_ADDRESS_SAME must hold a decimal integer string such as "0" or "1". A
            // missing key gives null, and parseInt then throws NumberFormatException, which is not
            // caught here. A stored "2" parses, but then neither branch of the toggle listeners
            // matches on a click.
            same_address_toggle = Integer.parseInt(is_weekend_address_same);
        }
        // initViews needs v and ctx from above and the loaded fields, so it runs after both.
        initViews();

        // The cast requires an AppCompatActivity host; a host of another type throws
        // ClassCastException. The activity must also hold a view with id toolbar_title, or setText
        // below fails on null.
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.profile));
        return v;
    }
    /**
     * The two spinner setups run first. One starts the area request whose callback later selects
     * the stored areas; the other attaches the three-item gender adapter that the sex selection
     * below relies on. Then the widgets are found, stored values are copied in, the editable
     * fields are made read-only and the click listeners are registered. The edit icons later
     * unlock a group, and the save buttons send it and lock it again.
     */
    private void initViews() {
        // Starts the asynchronous area request. Its reply arrives after initViews returns, so both
        // area spinners begin with no items.
        setupAreasSearchableSpinner();
        // Must come before the sex check below, because setSelection needs the adapter attached
        // here.
        setupGenderSpinner(0);

        // The spinner setups above already looked up sp_gender and both area spinners from v; the
        // lookups here return the same views again.
        btn_forgot_password = v.findViewById(R.id.btn_forgot_password);
        btn_save_address_info = v.findViewById(R.id.btn_save_address_info);
        btn_save_personal_info = v.findViewById(R.id.btn_save_personal_info);
        btn_signin = v.findViewById(R.id.btn_signin);
        et_avenue_weekday = v.findViewById(R.id.et_avenue_weekday);
        et_avenue_weekend= v.findViewById(R.id.et_avenue_weekend);
        et_block_weekday = v.findViewById(R.id.et_block_weekday);
        et_block_weekend= v.findViewById(R.id.et_block_weekend);
        et_change_password = v.findViewById(R.id.et_change_password);
        et_email = v.findViewById(R.id.et_email);
        et_floor_weekday= v.findViewById(R.id.et_floor_weekday);
        et_floor_weekend= v.findViewById(R.id.et_floor_weekend);
        et_house_weekday= v.findViewById(R.id.et_house_weekday);
        et_house_weekend= v.findViewById(R.id.et_house_weekend);
        et_mobile= v.findViewById(R.id.et_mobile);
        et_mobile_weekday= v.findViewById(R.id.et_mobile_weekday);
        et_mobile_weekend= v.findViewById(R.id.et_mobile_weekend);
        et_registered_mobile_number= v.findViewById(R.id.et_registered_mobile_number);
        et_name_weekday= v.findViewById(R.id.et_name_weekday);
        et_name_weekend= v.findViewById(R.id.et_name_weekend);
        et_street_weekday= v.findViewById(R.id.et_street_weekday);
        et_street_weekend= v.findViewById(R.id.et_street_weekend);
        et_username= v.findViewById(R.id.et_username);
        et_website= v.findViewById(R.id.et_website);
        iv_back_img = v.findViewById(R.id.iv_back_img);
        iv_edit_address_info = v.findViewById(R.id.iv_edit_address_info);
        iv_edit_personal_info = v.findViewById(R.id.iv_edit_personal_info);
        iv_next = v.findViewById(R.id.iv_next);
        iv_profile = v.findViewById(R.id.iv_profile);
        iv_same_address_toggle = v.findViewById(R.id.iv_same_address_toggle);
        iv_select_img = v.findViewById(R.id.iv_select_img);
        rl_country = v.findViewById(R.id.rl_country);
        ss_areas_weekday = (SearchableSpinner) v.findViewById(R.id.ss_areas_weekday);
        ss_areas_weekend = (SearchableSpinner) v.findViewById(R.id.ss_areas_weekend);
        sv_root = (ScrollView) v.findViewById(R.id.sv_root);
        tv_same_address_toggle = v.findViewById(R.id.tv_same_address_toggle);
        tv_weekdays_toggle = v.findViewById(R.id.tv_weekdays_toggle);
        tv_weekend_toggle = v.findViewById(R.id.tv_weekend_toggle);
        tv_note = v.findViewById(R.id.tv_note);
        sp_gender = v.findViewById(R.id.sp_gender);
        et_height = v.findViewById(R.id.et_height);
        et_weight = v.findViewById(R.id.et_weight);
        AppHelper.flipIcon(ctx, iv_next);
        // Loads the stored image URL into the avatar, and from that picture a blurred copy into
        // the header when a bitmap is available.
        if (!AppHelper.isEmptyString(profile_image)) {
            Picasso.get().load(profile_image).into(iv_profile);
            // Picasso loads the image asynchronously, so right after into() the drawable is
            // usually the previous or empty one (null while the load runs); only a BitmapDrawable
            // gives a bitmap, otherwise largeIcon stays null and the blur is skipped.
            Bitmap largeIcon = (iv_profile.getDrawable() instanceof BitmapDrawable) ? ((BitmapDrawable) iv_profile.getDrawable()).getBitmap() : null;
            // The blur also needs a live activity, because BlurImage.with takes getActivity().
            if (iv_profile != null && getActivity() != null && largeIcon != null) {
                BlurImage.with(getActivity())
                        .load(largeIcon)
                        .intensity(1)
                        .Async(true)
                        .into(iv_back_img);
            }
        }
        // Each stored value is copied only when it is non-empty, so a missing value leaves the
        // layout's own text or hint in the box.
        if (!AppHelper.isEmptyString(email)) {
            et_email.setText(email);
        }
        if (!AppHelper.isEmptyString(username)) {
            et_username.setText(username);
        }
        if (!AppHelper.isEmptyString(website)) {
            et_website.setText(website);
        }
        if (!AppHelper.isEmptyString(avenue_weekday)) {
            et_avenue_weekday.setText(avenue_weekday);
        }
        if (!AppHelper.isEmptyString(avenue_weekend)) {
            et_avenue_weekend.setText(avenue_weekend);
        }
        if (!AppHelper.isEmptyString(block_weekday)) {
            et_block_weekday.setText(block_weekday);
        }
        if (!AppHelper.isEmptyString(block_weekend)) {
            et_block_weekend.setText(block_weekend);
        }
        if (!AppHelper.isEmptyString(floor_weekday)) {
            et_floor_weekday.setText(floor_weekday);
        }
        if (!AppHelper.isEmptyString(floor_weekend)) {
            et_floor_weekend.setText(floor_weekend);
        }
        if (!AppHelper.isEmptyString(house_weekday)) {
            et_house_weekday.setText(house_weekday);
        }
        if (!AppHelper.isEmptyString(house_weekend)) {
            et_house_weekend.setText(house_weekend);
        }
        // The registered mobile number is shown, but it is not in the read-only lists or the edit
        // handlers, so its focus state is whatever the layout sets, and no save request sends it.
        if (!AppHelper.isEmptyString(mobile_number)) {
            et_registered_mobile_number.setText(mobile_number);
        }
        if (!AppHelper.isEmptyString(mobile_weekday)) {
            et_mobile_weekday.setText(mobile_weekday);
        }
        if (!AppHelper.isEmptyString(mobile_weekend)) {
            et_mobile_weekend.setText(mobile_weekend);
        }
        if (!AppHelper.isEmptyString(name_weekday)) {
            et_name_weekday.setText(name_weekday);
        }
        if (!AppHelper.isEmptyString(name_weekend)) {
            et_name_weekend.setText(name_weekend);
        }
        if (!AppHelper.isEmptyString(street_weekday)) {
            et_street_weekday.setText(street_weekday);
        }
        if (!AppHelper.isEmptyString(street_weekend)) {
            et_street_weekend.setText(street_weekend);
        }
        if (!AppHelper.isEmptyString(weight)) {
            et_weight.setText(weight);
        }
        if (!AppHelper.isEmptyString(height)) {
            et_height.setText(height);
        }
        if (!AppHelper.isEmptyString(sex)) {
            // Any non-empty value other than "Male" (ignoring case) selects position 2. The save
            // path sends "Male" for position 1 and "Female" for position 2.
            if (sex.equalsIgnoreCase("Male")) {
                sp_gender.setSelection(1);
            } else {
                sp_gender.setSelection(2);
            }
        }
        // Only the checked state is set here; with 0 the icon keeps the layout's image.
        if (same_address_toggle==1) {
            iv_same_address_toggle.setImageResource(R.drawable.ic_check);
        }

        // Every editable box starts read-only. setFocusable(false) also turns off focus in touch
        // mode, which is why the edit handlers turn both flags back on.
        et_username.setFocusable(false);
        et_website.setFocusable(false);
        et_weight.setFocusable(false);
        et_height.setFocusable(false);
        et_email.setFocusable(false);
        et_avenue_weekday.setFocusable(false);
        et_block_weekday.setFocusable(false);
        et_floor_weekday.setFocusable(false);
        et_house_weekday.setFocusable(false);
        et_mobile_weekday.setFocusable(false);
        et_name_weekday.setFocusable(false);
        et_street_weekday.setFocusable(false);
        et_avenue_weekend.setFocusable(false);
        et_block_weekend.setFocusable(false);
        et_floor_weekend.setFocusable(false);
        et_house_weekend.setFocusable(false);
        et_mobile_weekend.setFocusable(false);
        et_name_weekend.setFocusable(false);
        et_street_weekend.setFocusable(false);

        // The gender spinner is made non-focusable in both modes, and neither edit handler changes
        // these two flags back.
        sp_gender.setFocusable(false);
        sp_gender.setFocusableInTouchMode(false);
        // Opens the picker dialog with camera and gallery buttons. A picked photo is uploaded at
        // once; there is no separate save step for it.
        iv_select_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                PickImageDialog.build(new PickSetup()
                        .setGalleryIcon(R.mipmap.gallery_colored)
                        .setCameraIcon(R.mipmap.camera_colored)
                        .setButtonOrientation(LinearLayout.HORIZONTAL)
                        .setCameraButtonText(ctx.getResources().getString(R.string.camera_button_text))
                        .setGalleryButtonText(ctx.getResources().getString(R.string.gallery_button_text))
                        .setCancelText(ctx.getResources().getString(R.string.cancel_text))
                        .setTitle(ctx.getResources().getString(R.string.dialog_title)))
                        .setOnPickResult(new IPickResult() {
                            @Override
                            public void onPickResult(PickResult r) {
                                // If this is null, getByteData adds no picture part and only
                                // api_token is sent.
                                bitmap = r.getBitmap();
                                // FIT_XY stretches the blurred copy over the whole header,
                                // whatever the picture's aspect ratio.
                                iv_back_img.setScaleType(ImageView.ScaleType.FIT_XY);
                                BlurImage.with(ctx)
                                        .load(bitmap)
                                        .intensity(1)
                                        .Async(true)
                                        .into(iv_back_img);
                                // The avatar shows the picked bitmap before the server accepts it,
                                // and a failed upload leaves it on screen.
                                iv_profile.setImageBitmap(bitmap);
                                call_api_updatePhoto();
                            }
                        }).show(getFragmentManager());
            }
        });
        // Sends the address form, then locks it again. The lock does not wait for the reply, so
        // the boxes turn read-only even if the request later fails. No validation runs before
        // sending.
        btn_save_address_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A JSONException while building the body is only printed, and the boxes are still
                // locked below.
                try {
                    call_api_updateMeta();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                btn_save_address_info.setVisibility(View.GONE);
                iv_edit_address_info.setVisibility(View.VISIBLE);
                et_avenue_weekday.setFocusable(false);
                et_block_weekday.setFocusable(false);
                et_floor_weekday.setFocusable(false);
                et_house_weekday.setFocusable(false);
                et_mobile_weekday.setFocusable(false);
                et_name_weekday.setFocusable(false);
                et_street_weekday.setFocusable(false);
                et_avenue_weekend.setFocusable(false);
                et_block_weekend.setFocusable(false);
                et_floor_weekend.setFocusable(false);
                et_house_weekend.setFocusable(false);
                et_mobile_weekend.setFocusable(false);
                et_name_weekend.setFocusable(false);
                et_street_weekend.setFocusable(false);
            }
        });
        // Sends the five personal boxes and locks them again at once, without waiting for the
        // reply and without validating them first.
        btn_save_personal_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    call_api_updatePersonalinfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                btn_save_personal_info.setVisibility(View.GONE);
                iv_edit_personal_info.setVisibility(View.VISIBLE);
                et_username.setFocusable(false);
                et_website.setFocusable(false);
                et_weight.setFocusable(false);
                et_height.setFocusable(false);
                et_email.setFocusable(false);
            }
        });
        // Unlocks all fourteen address boxes, weekday and weekend, whichever tab is visible, and
        // swaps the edit icon for the save button.
        iv_edit_address_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_save_address_info.setVisibility(View.VISIBLE);
                iv_edit_address_info.setVisibility(View.GONE);
                et_avenue_weekday.setFocusable(true);
                et_block_weekday.setFocusable(true);
                et_floor_weekday.setFocusable(true);
                et_house_weekday.setFocusable(true);
                et_mobile_weekday.setFocusable(true);
                et_name_weekday.setFocusable(true);
                et_street_weekday.setFocusable(true);
                et_avenue_weekend.setFocusable(true);
                et_block_weekend.setFocusable(true);
                et_floor_weekend.setFocusable(true);
                et_house_weekend.setFocusable(true);
                et_mobile_weekend.setFocusable(true);
                et_name_weekend.setFocusable(true);
                et_street_weekend.setFocusable(true);
                // setFocusableInTouchMode(true) is what lets a tap on a touch screen focus the
                // box; setFocusable(true) alone does not turn touch-mode focus back on.
                et_avenue_weekday.setFocusableInTouchMode(true);
                et_block_weekday.setFocusableInTouchMode(true);
                et_floor_weekday.setFocusableInTouchMode(true);
                et_house_weekday.setFocusableInTouchMode(true);
                et_mobile_weekday.setFocusableInTouchMode(true);
                et_name_weekday.setFocusableInTouchMode(true);
                et_street_weekday.setFocusableInTouchMode(true);
                et_avenue_weekend.setFocusableInTouchMode(true);
                et_block_weekend.setFocusableInTouchMode(true);
                et_floor_weekend.setFocusableInTouchMode(true);
                et_house_weekend.setFocusableInTouchMode(true);
                et_mobile_weekend.setFocusableInTouchMode(true);
                et_name_weekend.setFocusableInTouchMode(true);
                et_street_weekend.setFocusableInTouchMode(true);
            }
        });
        // Unlocks the five personal boxes. The gender spinner and the registered mobile number are
        // not touched.
        iv_edit_personal_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_save_personal_info.setVisibility(View.VISIBLE);
                iv_edit_personal_info.setVisibility(View.GONE);
                et_username.setFocusable(true);
                et_website.setFocusable(true);
                et_weight.setFocusable(true);
                et_height.setFocusable(true);
                et_email.setFocusable(true);
                et_username.setFocusableInTouchMode(true);
                et_website.setFocusableInTouchMode(true);
                et_weight.setFocusableInTouchMode(true);
                et_height.setFocusableInTouchMode(true);
                et_email.setFocusableInTouchMode(true);
            }
        });
        // Toggles whether the weekend address copies the weekday one. Turning it on needs the
        // weekday name, mobile, area, block, house and street to pass
        // validate_same_address_toggle; only then are the weekend texts overwritten and the flag
        // set to 1. Turning it off clears the seven weekend texts and resets the weekend spinner.
        // Neither branch assigns area_weekend_id itself.
        iv_same_address_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new adapter over the shared list_areas, so the weekend spinner gets every area
                // fetched so far.
                ArrayAdapter<String> areasAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinnerlist3, R.id.item, list_areas);

                if (same_address_toggle == 0) {
                    boolean isValid = validate_same_address_toggle();
                    if (isValid) {
                        // The weekend spinner is detached and given the new adapter before the
                        // asynchronous lookup below selects the weekday area in it.
                        ss_areas_weekend.setNoItemSelected();
                        ss_areas_weekend.setAdapter(null);
                        ss_areas_weekend.setAdapter(areasAdapter);
                        try {
                            // Returns at once. The weekend area is selected only when the areas
                            // reply arrives, so the texts below are copied and the flag is set
                            // before that happens.
                            SetWeekendAreaToWeekdayArea();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        same_address_toggle =1;
                        iv_same_address_toggle.setImageResource(R.drawable.ic_check);
                        // Copies the weekday text as it stands on screen, including edits that are
                        // not saved yet, not the stored values.
                        et_avenue_weekend.setText(et_avenue_weekday.getText().toString());
                        et_block_weekend.setText(et_block_weekday.getText().toString());
                        et_floor_weekend.setText(et_floor_weekday.getText().toString());
                        et_house_weekend.setText(et_house_weekday.getText().toString());
                        et_mobile_weekend.setText(et_mobile_weekday.getText().toString());
                        et_name_weekend.setText(et_name_weekday.getText().toString());
                        et_street_weekend.setText(et_street_weekday.getText().toString());
                    }
                }
                else if(same_address_toggle ==1){
                    // After the weekend texts are cleared, saving before refilling them sends
                    // empty strings for the home address.
                    same_address_toggle =0;
                    iv_same_address_toggle.setImageResource(R.drawable.ic_uncheck);
                    et_avenue_weekend.setText("");
                    et_block_weekend.setText("");
                    et_floor_weekend.setText("");
                    et_house_weekend.setText("");
                    et_mobile_weekend.setText("");
                    et_name_weekend.setText("");
                    et_street_weekend.setText("");
                    ss_areas_weekend.setNoItemSelected();
                    ss_areas_weekend.setAdapter(null);
                    ss_areas_weekend.setAdapter(areasAdapter);
                }
            }
        });
        // Same rules as the icon's listener, kept as a separate copy, so a change to the toggle
        // logic has to be made in both.
        tv_same_address_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayAdapter<String> areasAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinnerlist3, R.id.item, list_areas);

                if (same_address_toggle == 0) {
                    boolean isValid = validate_same_address_toggle();
                    if (isValid) {
                        ss_areas_weekend.setNoItemSelected();
                        ss_areas_weekend.setAdapter(null);
                        ss_areas_weekend.setAdapter(areasAdapter);
                        try {
                            SetWeekendAreaToWeekdayArea();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        same_address_toggle =1;
                        iv_same_address_toggle.setImageResource(R.drawable.ic_check);
                        et_avenue_weekend.setText(et_avenue_weekday.getText().toString());
                        et_block_weekend.setText(et_block_weekday.getText().toString());
                        et_floor_weekend.setText(et_floor_weekday.getText().toString());
                        et_house_weekend.setText(et_house_weekday.getText().toString());
                        et_mobile_weekend.setText(et_mobile_weekday.getText().toString());
                        et_name_weekend.setText(et_name_weekday.getText().toString());
                        et_street_weekend.setText(et_street_weekday.getText().toString());

                    }
                }
                else if(same_address_toggle ==1){
                    same_address_toggle =0;
                    iv_same_address_toggle.setImageResource(R.drawable.ic_uncheck);
                    et_avenue_weekend.setText("");
                    et_block_weekend.setText("");
                    et_floor_weekend.setText("");
                    et_house_weekend.setText("");
                    et_mobile_weekend.setText("");
                    et_name_weekend.setText("");
                    et_street_weekend.setText("");
                    ss_areas_weekend.setNoItemSelected();
                    ss_areas_weekend.setAdapter(null);
                    ss_areas_weekend.setAdapter(areasAdapter);

                }
            }
        });
        // Switches the form to the weekday set by visibility only. Hidden boxes keep their text,
        // and call_api_updateMeta sends both sets whichever tab is shown.
        tv_weekdays_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_note.setText(ctx.getResources().getString(R.string.week_day_mobile_number_should_be_8_digit_only));
                // The pair of backgrounds and text colours marks the chosen tab; the weekend
                // handler uses the mirrored pair.
                tv_weekdays_toggle.setBackgroundResource(R.drawable.border_blue_fill_right);
                tv_weekend_toggle.setBackgroundResource(R.drawable.border_white_fill_left);
                tv_weekdays_toggle.setTextColor(ctx.getResources().getColor(R.color.white));
                tv_weekend_toggle.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));

                et_avenue_weekday.setVisibility(View.VISIBLE);
                et_block_weekday.setVisibility(View.VISIBLE);
                et_floor_weekday.setVisibility(View.VISIBLE);
                et_house_weekday.setVisibility(View.VISIBLE);
                et_mobile_weekday.setVisibility(View.VISIBLE);
                et_name_weekday.setVisibility(View.VISIBLE);
                et_street_weekday.setVisibility(View.VISIBLE);
                ss_areas_weekday.setVisibility(View.VISIBLE);

                et_avenue_weekend.setVisibility(View.GONE);
                et_block_weekend.setVisibility(View.GONE);
                et_floor_weekend.setVisibility(View.GONE);
                et_house_weekend.setVisibility(View.GONE);
                et_mobile_weekend.setVisibility(View.GONE);
                et_name_weekend.setVisibility(View.GONE);
                et_street_weekend.setVisibility(View.GONE);
                ss_areas_weekend.setVisibility(View.GONE);
            }
        });
        // Mirror of the weekday tab: highlights the weekend side, shows the weekend set and hides
        // the weekday one.
        tv_weekend_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_note.setText(ctx.getResources().getString(R.string.weekend_mobile_number_should_be_8_digit_only));
                tv_weekdays_toggle.setBackgroundResource(R.drawable.border_white_fill_right);
                tv_weekend_toggle.setBackgroundResource(R.drawable.border_blue_fill_left);
                tv_weekdays_toggle.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                tv_weekend_toggle.setTextColor(ctx.getResources().getColor(R.color.white));

                et_avenue_weekday.setVisibility(View.GONE);
                et_block_weekday.setVisibility(View.GONE);
                et_floor_weekday.setVisibility(View.GONE);
                et_house_weekday.setVisibility(View.GONE);
                et_mobile_weekday.setVisibility(View.GONE);
                et_name_weekday.setVisibility(View.GONE);
                et_street_weekday.setVisibility(View.GONE);
                ss_areas_weekday.setVisibility(View.GONE);

                et_avenue_weekend.setVisibility(View.VISIBLE);
                et_block_weekend.setVisibility(View.VISIBLE);
                et_floor_weekend.setVisibility(View.VISIBLE);
                et_house_weekend.setVisibility(View.VISIBLE);
                et_mobile_weekend.setVisibility(View.VISIBLE);
                et_name_weekend.setVisibility(View.VISIBLE);
                et_street_weekend.setVisibility(View.VISIBLE);
                ss_areas_weekend.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the password box opens ChangePassword. add() keeps this fragment under the new
        // one in content_container, and the back-stack entry lets Back remove the password screen
        // and show this one again.
        et_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePassword fragment_password = new ChangePassword();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Enter, exit, pop-enter and pop-exit use the same slide pair, so going back plays
                // the same animations.
                transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                transaction.add(R.id.content_container, fragment_password).addToBackStack(null).commit();
            }
        });
    }
    /**
     * Reads an Integer tag from the view. A view with no tag throws on unboxing null, and a tag of
     * another type throws ClassCastException.
     */
    private int getDrawableId(ImageView view) {
        return (Integer) view.getTag();
    }
    /**
     * Uploads the picked bitmap as a multipart POST with the token as a form field. A reply whose
     * JSON status is 200 stores the returned image path, with the host prefix added, under
     * PROFILE_IMAGE, reloads the avatar found through the activity and puts a new MenuFragment in
     * menu_container. Any other status shows the server's message, and a transport or HTTP error
     * shows the generic request_failed text.
     */
    private void call_api_updatePhoto() {
        // Hides any open soft keyboard using this fragment's window token; getActivity() must be
        // non-null here.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        // The dialog can be cancelled, but that does not cancel the request. The response handlers
        // still run and close it later.
        pd.setCancelable(true);
        pd.show();
        String url_updatePhoto = "https://meals-api.example/api/v1/user/updatePhoto";
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,url_updatePhoto,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // response.data is decoded with the platform default charset, and the body
                        // is expected to be a JSON object with status, message and data.
                        String resultResponse = new String(response.data);
                        pd.hide();
                        String message = "";
                        JSONObject jsonBody = null;
                        try {
                            jsonBody = new JSONObject(resultResponse);
                            // If parsing fails, jsonBody stays null and the status check below
                            // fails. If only message is missing, jsonBody is already set and
                            // message stays empty, so the status check still runs.
                            message = jsonBody.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The response carries the API token, so it is not logged
                        Log.d("DEBUGAPI", "Update Photo >>> response received");
                        try {
                            // The branch follows the status field in the JSON body, not the HTTP
                            // code. A body without status throws; the outer catch only prints it,
                            // so the dialog is hidden and no toast appears.
                            if (jsonBody != null && jsonBody.getInt("status") == 200) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                try {
                                    if (jsonBody != null) {
                                        // Throws when data is missing, so nothing is stored if the
                                        // reply lacks data or data.user.
                                        jsonBody.getJSONObject("data");
                                        JSONObject json_user_data = jsonBody.getJSONObject("data").getJSONObject("user");
                                        profile_image = json_user_data.getString("profile_image");
                                        if (!AppHelper.isEmptyString(profile_image)) {
                                            // Only a non-empty path gets the host prefix; an empty
                                            // one is stored as empty and no image load is
                                            // attempted below.
                                            profile_image = "https://meals-api.example/" + profile_image;
                                        }
                                        // commit() writes synchronously, before the menu is
                                        // rebuilt below.
                                        editor.putString(PROFILE_IMAGE, profile_image);
                                        editor.commit();
                                        // This lookup searches the activity's whole view tree and
                                        // shadows the field. It returns the first view with id
                                        // iv_profile, which need not be this fragment's avatar.
                                        ImageView iv_profile = (ImageView)getActivity().findViewById(R.id.iv_profile);
                                        if (profile_image != null && !profile_image.equalsIgnoreCase("") && profile_image.length() > 0) {
                                            Picasso.get().load(profile_image)
                                                    .placeholder(R.drawable.ic_profile)
                                                    .into(iv_profile);
                                        }
                                        // commitAllowingStateLoss lets the replace run from this
                                        // asynchronous callback even after the activity has saved
                                        // its state; the transaction can then be lost if that
                                        // state is restored. addToBackStack adds one more back
                                        // entry on each successful upload.
                                        MenuFragment fragment = new MenuFragment();
                                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                                        transaction.replace(R.id.menu_container, fragment).addToBackStack(null).commitAllowingStateLoss();
                                    } else {
                                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }else{
                                // A non-200 status shows the server's message, which is empty if
                                // the body had none.
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // networkResponse is null when no HTTP reply arrived at all. getClass().equals
                // matches only the exact TimeoutError and NoConnectionError classes, so their
                // subclasses fall back to "Unknown error".
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = "Unknown error";
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        // The error body must be JSON with status, message and info. If any key is
                        // missing, getString throws and errorMessage stays "Unknown error". The
                        // message is only logged; the user is told the request failed.
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");
                        String info = response.getString("info");


                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // For example, a 401 reply whose message is "Token expired" gives "Token
                        // expired Please login again". Codes other than 400, 401, 404 and 500 keep
                        // "Unknown error".
                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = message+" Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            // A 400 reply also shows the server's "info" text.
                            Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                            errorMessage = message+" Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMessage);
                error.printStackTrace();
                // Whatever the cause, the dialog is closed and the user sees only the generic
                // request_failed text.
                pd.dismiss();
                Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("api_token", api_token);
                return params;
            }
            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, VolleyMultipartRequest.DataPart> params = new HashMap<>();
                if (bitmap != null) {
                    params.put("profile_picture", new VolleyMultipartRequest.DataPart("category.jpg", AppHelper.getFileDataFromBitmap(getActivity(), bitmap), "image/png"));
                }
                return params;
            }
        };
        // 20000 ms timeout and zero retries: the upload is tried once, and a timeout reaches the
        // error listener instead of sending the picture again.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Replies are not cached, so each call reaches the server.
        volleyMultipartRequest.setShouldCache(false);
        // Queues the request through MySingleton. The listeners above run later, after this method
        // has returned.
        MySingleton.getInstance(getActivity()).addToRequestQueue(volleyMultipartRequest);
    }
    /**
     * Checks the weekday fields in a fixed order and stops at the first failure, showing a toast
     * and, for text boxes, an inline error on that box. Avenue and floor are not required. The
     * area check reads area_weekday_id, not a widget, so a stored or a selected area both count.
     * For example, with name filled but mobile and block empty, only the mobile message appears
     * and the result is false.
     */
    private boolean validate_same_address_toggle() {
        boolean validate = false;
        if (AppHelper.isEmpty(et_name_weekday)) {
            Toast.makeText(ctx, ctx.getString(R.string.name_weekday_is_required), Toast.LENGTH_SHORT).show();
            et_name_weekday.setError(ctx.getString(R.string.please_enter_name_weekday));
        }
        else if (AppHelper.isEmpty(et_mobile_weekday)) {
            Toast.makeText(ctx, ctx.getString(R.string.mobile_weekday_is_required), Toast.LENGTH_SHORT).show();
            et_mobile_weekday.setError(ctx.getString(R.string.please_enter_mobile_weekday));
        }
        else if (AppHelper.isEmptyString(area_weekday_id)) {
            Toast.makeText(ctx, ctx.getString(R.string.please_enter_area_weekday), Toast.LENGTH_SHORT).show();
        }
        else if (AppHelper.isEmpty(et_block_weekday)) {
            Toast.makeText(ctx, ctx.getString(R.string.block_weekday_is_required), Toast.LENGTH_SHORT).show();
            et_block_weekday.setError(ctx.getString(R.string.please_enter_block_weekday));
        }
        else if (AppHelper.isEmpty(et_house_weekday)) {
            Toast.makeText(ctx, ctx.getString(R.string.house_weekday_is_required), Toast.LENGTH_SHORT).show();
            et_house_weekday.setError(ctx.getString(R.string.please_enter_house_weekday));
        }
        else if (AppHelper.isEmpty(et_street_weekday)) {
            Toast.makeText(ctx, ctx.getString(R.string.street_weekday_is_required), Toast.LENGTH_SHORT).show();
            et_street_weekday.setError(ctx.getString(R.string.please_enter_street_weekday));
        }
        else {
            validate = true;
        }
        return validate;
    }
    /**
     * Loads the area list once per view creation. Each item's display name is titleAr or titleEn,
     * chosen by AppHelper.isAr, and is appended to list_areas and hashMap_areas. When an item's id
     * equals the stored weekday or weekend area id, that spinner is set to the item's loop index.
     */
    private void fetchKuwaitAreaList() throws JSONException {
        // An empty JSON object; getBody returns its text, "{}", as UTF-8 bytes.
        JSONObject js = new JSONObject();

        final String requestBody = js.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://meals-api.example/api/v1/areas",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "Fetch Kuwait area list >>> " + response);
                        JSONObject jsonBody = null;
                        try {
                            // If the body is not JSON, jsonBody stays null, and the next block
                            // shows "No Records Found!" and finishes the host activity, not just
                            // this fragment.
                            jsonBody = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jsonarray_areas = null;
                        try {
                            // A body without a data array throws here and leaves jsonarray_areas
                            // null, which the else branch further down handles by finishing the
                            // activity as well.
                            if (jsonBody != null) {
                                jsonarray_areas = jsonBody.getJSONArray("data");
                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray_areas != null) {
                            for (int i = 0; i < jsonarray_areas.length(); i++) {
                                JSONObject jsonobject_area;
                                try {
                                    // Each item needs id, titleAr, titleEn and active. If any is
                                    // missing, getString throws, the catch skips that item and the
                                    // loop goes on. active is read only to require the key; its
                                    // value does not filter the list.
                                    jsonobject_area = jsonarray_areas.getJSONObject(i);
                                    String id = jsonobject_area.getString("id");
                                    String area_ar = jsonobject_area.getString("titleAr");
                                    String area_en = jsonobject_area.getString("titleEn");
                                    jsonobject_area.getString("active");
                                    String area_name = (AppHelper.isAr(ctx)) ? area_ar : area_en;
                                    // equalsIgnoreCase against a null stored id is false, so with
                                    // no stored area nothing is selected.
                                    if (id.equalsIgnoreCase(area_weekday_id)) {
                                        Log.d("DEBUGAPI", "area_id >>> " + area_weekday_id);
                                        Log.d("DEBUGAPI", "areaid >>> " + id);
                                        // Index 0 is applied through post(), which runs it on a
                                        // later pass of the view's message queue; any other index
                                        // is applied at once.
                                        if (i == 0) {
                                            ss_areas_weekday.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ss_areas_weekday.setSelectionM(0);
                                                }
                                            });
                                        } else {
                                            ss_areas_weekday.setSelectionM(i);
                                        }
                                    }
                                    if (id.equalsIgnoreCase(area_weekend_id)) {
                                        Log.d("DEBUGAPI", "area_weekend_id >>> " + area_weekend_id);
                                        Log.d("DEBUGAPI", "area_id >>> " + id);
                                        if (i == 0) {
                                            ss_areas_weekend.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ss_areas_weekend.setSelectionM(0);
                                                }
                                            });
                                        } else {
                                            ss_areas_weekend.setSelectionM(i);
                                        }
                                    }
                                    // Appended after the selection check, so index i matches this
                                    // item's list position only while no earlier item has been
                                    // skipped.
                                    list_areas.add(area_name);
                                    hashMap_areas.put(area_name, id);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, and both area spinners stay without items.
                        Log.e("VOLLEY", error.toString());
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            try {
                                String json = new String(response.data, "UTF-8");
                                new JSONObject(json);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ) {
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
        // Replies are not cached, so each fetch reaches the server.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    /**
     * Fetches the area list again, finds the item whose id matches area_weekday_id and sets the
     * weekend spinner to that index, adding nothing to list_areas. The index points into the list
     * built by fetchKuwaitAreaList, so both requests must return the areas in the same order. For
     * example, weekday area id "12" at index 3 leads to ss_areas_weekend.setSelectionM(3).
     */
    private void SetWeekendAreaToWeekdayArea() throws JSONException {
        JSONObject js = new JSONObject();

        final String requestBody = js.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://meals-api.example/api/v1/areas",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "Fetch Kuwait area list >>> " + response);
                        JSONObject jsonBody = null;
                        try {
                            jsonBody = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray jsonarray_areas = null;
                        try {
                            if (jsonBody != null) {
                                jsonarray_areas = jsonBody.getJSONArray("data");
                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonarray_areas != null) {
                            for (int i = 0; i < jsonarray_areas.length(); i++) {
                                JSONObject jsonobject_area;
                                try {
                                    jsonobject_area = jsonarray_areas.getJSONObject(i);
                                    String id = jsonobject_area.getString("id");
                                    // The titles and active are read only so that an item missing
                                    // them is skipped, by the same rule as fetchKuwaitAreaList.
                                    jsonobject_area.getString("titleAr");
                                    jsonobject_area.getString("titleEn");
                                    jsonobject_area.getString("active");
                                    AppHelper.isAr(ctx);
                                    // A null area_weekday_id matches no id, but
                                    // validate_same_address_toggle already refuses an empty one
                                    // before this method is called.
                                    if (id.equalsIgnoreCase(area_weekday_id)) {
                                        Log.d("DEBUGAPI", "area_weekday_id >>> " + area_weekday_id);
                                        Log.d("DEBUGAPI", "area_id >>> " + id);
                                        if (i == 0) {
                                            ss_areas_weekend.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ss_areas_weekend.setSelectionM(0);
                                                }
                                            });
                                        } else {
                                            ss_areas_weekend.setSelectionM(i);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        NetworkResponse response = error.networkResponse;
                        if (response != null && response.data != null) {
                            try {
                                String json = new String(response.data, "UTF-8");
                                new JSONObject(json);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ) {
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
     * Starts the area fetch, then gives both spinners one shared adapter over list_areas, so the
     * names the reply appends are in both. Each listener turns the selected display name back into
     * an id through hashMap_areas; a name missing from the map gives null.
     */
    private void setupAreasSearchableSpinner() {
        ss_areas_weekday = (SearchableSpinner) v.findViewById(R.id.ss_areas_weekday);
        ss_areas_weekend = (SearchableSpinner) v.findViewById(R.id.ss_areas_weekend);
        try {
            fetchKuwaitAreaList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One adapter instance serves both spinners; the toggle handlers later give the weekend
        // spinner its own adapter over the same list.
        ArrayAdapter<String> areasAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinnerlist3, R.id.item, list_areas);
        ss_areas_weekday.setTitle(ctx.getResources().getString(R.string.select_area_name));
        ss_areas_weekday.setPositiveButton("Cancel");
        ss_areas_weekday.setAdapter(areasAdapter);
        ss_areas_weekday.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selected, int pos, long id) {
                // For example, picking a name that maps to "7" sets area_weekday to that name and
                // area_weekday_id to "7", which call_api_updateMeta sends as area_work.
                area_weekday = parentView.getSelectedItem().toString();
                area_weekday_id = hashMap_areas.get(area_weekday);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        ss_areas_weekend.setTitle(ctx.getResources().getString(R.string.select_area_name));
        ss_areas_weekend.setPositiveButton("Cancel");
        ss_areas_weekend.setAdapter(areasAdapter);
        ss_areas_weekend.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selected, int pos, long id) {
                // The weekend id found here is what call_api_updateMeta sends as area.
                area_weekend = parentView.getSelectedItem().toString();
                area_weekend_id = hashMap_areas.get(area_weekend);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }
    /**
     * Fills three index-aligned lists: position 0 is the prompt with id "0", 1 is male and 2 is
     * female. The listener ignores position 0, and isEnabled(0) returns false, so the prompt is
     * shown but cannot be picked from the drop-down.
     */
    private void setupGenderSpinner(int i) {
        sp_gender = (Spinner) v.findViewById(R.id.sp_gender);
        final Spinner spinner = sp_gender;

        genderList = new ArrayList<String>();
        genderListImg = new ArrayList<String>();
        genderListIDs = new ArrayList<String>();
        genderList.add(ctx.getString(R.string.choose_gender));
        // genderListImg holds text, not resource ids; getCustomView uses only its size and loads
        // R.drawable.ic_gender_small directly.
        genderListImg.add("R.drawable.ic_gender_small");
        genderListIDs.add("0");
        genderList.add(ctx.getString(R.string.male));
        genderListImg.add("R.drawable.ic_gender_small");
        genderListIDs.add("male");
        genderList.add(ctx.getString(R.string.female));
        genderListImg.add("R.drawable.ic_gender_small");
        genderListIDs.add("female");

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                if (i > 0) {
                    // gender is the shown label, which follows the app's language; gender_id is
                    // the fixed "male" or "female".
                    gender = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                    gender_id = genderListIDs.get(i);
                    Log.d("DEBUGAPI", "gender_id >>>" + gender_id);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // getView and getDropDownView both go through getCustomView, so the closed spinner and its
        // list both use custom_spinner_layout_open_2, not the closed layout passed to the
        // constructor.
        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_layout_closed, R.id.title, genderList) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            public View getCustomView(int position, View convertView, ViewGroup parent) {
                // Positions come from this adapter's own genderList, so for the three items the
                // size check holds and the null return is not reached.
                if (genderList.size() > position) {
                    // Row 0 shows the choose_gender text with the icon set directly; the other
                    // rows load the same icon through Picasso.
                    if (position == 0) {
                        View view = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        TextView textView = (TextView) view.findViewById(R.id.title);
                        textView.setText(R.string.choose_gender);
                        ImageView icon = (ImageView) view.findViewById(R.id.icon);
                        if (genderListImg.size() > position) {
                            icon.setImageResource(R.drawable.ic_gender_small);
                        }
                        return view;
                    } else {
                        View view = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        TextView textView = (TextView) view.findViewById(R.id.title);
                        textView.setText(genderList.get(position));
                        ImageView icon = (ImageView) view.findViewById(R.id.icon);
                        if (genderListImg.size() > position) {
                            Picasso.get().load(R.drawable.ic_gender_small).into(icon);
                        }
                        return view;
                    }
                }
                return null;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        });
    }
    /**
     * Copies the five personal boxes into fields, which keep the new values even if the request
     * fails, then posts them as JSON. On status 200 it stores the values the server returns, not
     * the typed ones, including a new api_token, puts the returned username into the activity's
     * tv_name and rebuilds the menu. Any other status shows the server's message.
     */
    private void call_api_updatePersonalinfo() throws JSONException {
        email = et_email.getText().toString();
        username = et_username.getText().toString();
        website = et_website.getText().toString();
        weight = et_weight.getText().toString();
        height = et_height.getText().toString();

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        JSONObject js = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null token is left out of the
        // body instead of being sent as null.
        js.put("api_token", api_token);
        js.put("username", username);
        js.put("website", website);
        js.put("email", email);
        js.put("weight", weight);
        js.put("height", height);
        // The request body's sex value comes from the spinner position, not from gender_id. The
        // prompt position 0 sends no sex, so the stored one stays.
        if (sp_gender.getSelectedItemPosition() == 1) {
            js.put("sex", "Male");
        } else if (sp_gender.getSelectedItemPosition() == 2) {
            js.put("sex", "Female");
        }

        // The body is built in full here, and getBody below returns this fixed text whenever
        // Volley asks for it.
        final String requestBody = js.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://meals-api.example/api/v1/user/updatePersonalinfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.hide();
                        // The response carries the API token, so it is not logged
                        Log.d("DEBUGAPI", "Update Personal Info API >>> response received");
                        String message = "";
                        JSONObject jsonBody = null;
                        try {
                            jsonBody = new JSONObject(response);
                            message = jsonBody.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Same rule as the photo reply: the JSON status decides, and a missing
                            // status is only printed.
                            if (jsonBody != null && jsonBody.getInt("status") == 200) {
                                // In Arabic the app's own success string is shown; otherwise the
                                // server's message.
                                if (AppHelper.isAr(ctx)) {
                                    Toast.makeText(getActivity(), ctx.getResources().getString(R.string.data_updated_success), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }

                                try {
                                    if (jsonBody != null) {
                                        jsonBody.getJSONObject("data");
                                        // Every key read here must be present. One missing key
                                        // throws before the editor is touched, so nothing is
                                        // stored.
                                        JSONObject json_user_data = jsonBody.getJSONObject("data").getJSONObject("user");
                                        String username_api = json_user_data.getString("username");
                                        String email_api = json_user_data.getString("email");
                                        String website_api = json_user_data.getString("website");
                                        String weight_api = json_user_data.getString("weight");
                                        String height_api = json_user_data.getString("height");
                                        String sex_api = json_user_data.getString("sex");
                                        String api_token_api = json_user_data.getString("api_token");

                                        // A fresh editor; commit() writes synchronously, before
                                        // the activity's views are updated.
                                        editor = sharedPrefs.edit();
                                        editor.putString(USERNAME, username_api);
                                        editor.putString(EMAIL, email_api);
                                        editor.putString(WEBSITE, website_api);
                                        editor.putString(API_TOKEN, api_token_api);
                                        editor.putString(WEIGHT, weight_api);
                                        editor.putString(HEIGHT, height_api);
                                        editor.putString(SEX, sex_api);

                                        editor.commit();
                                        TextView tv_name = (TextView)getActivity().findViewById(R.id.tv_name);
                                        // tv_name is looked up in the whole activity's view tree,
                                        // so the returned username appears wherever that view
                                        // lives.
                                        tv_name.setText(username_api);
                                        MenuFragment fragment = new MenuFragment();
                                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                                        transaction.replace(R.id.menu_container, fragment).addToBackStack(null).commitAllowingStateLoss();

                                    } else {
                                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        // Any Volley failure closes the dialog and shows the generic
                        // request_failed text; the server's error body is not shown.
                        pd.dismiss();
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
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
     * Collects all fourteen address boxes and posts them, the weekend set under the plain keys and
     * the weekday set under the *_work keys, plus the toggle flag. On status 200 it stores the
     * server's versions under the matching preference keys, including a new API_TOKEN and
     * IS_WEEKEND_ADDRESS_SAME, and rebuilds the menu. The reply's local variables shadow the
     * fields, so this fragment keeps the typed values in memory.
     */
    private void call_api_updateMeta() throws JSONException {
        avenue_weekday = et_avenue_weekday.getText().toString();
        avenue_weekend = et_avenue_weekend.getText().toString();
        block_weekday = et_block_weekday.getText().toString();
        block_weekend = et_block_weekend.getText().toString();
        floor_weekday = et_floor_weekday.getText().toString();
        floor_weekend = et_floor_weekend.getText().toString();
        house_weekday = et_house_weekday.getText().toString();
        house_weekend = et_house_weekend.getText().toString();
        mobile_weekday = et_mobile_weekday.getText().toString();
        mobile_weekend = et_mobile_weekend.getText().toString();
        name_weekday = et_name_weekday.getText().toString();
        name_weekend = et_name_weekend.getText().toString();
        street_weekday = et_street_weekday.getText().toString();
        street_weekend = et_street_weekend.getText().toString();

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        JSONObject js = new JSONObject();
        js.put("api_token", api_token);
        // The weekend set goes under the plain keys. For example, the text of et_name_weekend is
        // sent as fullname and later stored as FULLNAME.
        js.put("fullname", name_weekend);
        js.put("phone", mobile_weekend);
        // Both area ids come from the spinner listeners or from the stored values; a null id is
        // left out of the body by put.
        js.put("area", area_weekend_id);
        js.put("block", block_weekend);
        js.put("street", street_weekend);
        js.put("avenue", avenue_weekend);
        js.put("house_number", house_weekend);
        js.put("floor", floor_weekend);

        // The weekday set goes under the *_work keys and is stored back under the *_WORK
        // preference keys.
        js.put("fullname_work", name_weekday);
        js.put("phone_work", mobile_weekday);
        js.put("area_work", area_weekday_id);
        js.put("block_work", block_weekday);
        js.put("street_work", street_weekday);
        js.put("avenue_work", avenue_weekday);
        js.put("house_number_work", house_weekday);
        js.put("floor_work", floor_weekday);

        // Sent as a JSON number, 0 or 1. The reply's value is read back with getString and stored
        // as text, which onCreateView parses again with parseInt.
        js.put("is_weekend_address_same", same_address_toggle);
        final String requestBody = js.toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://meals-api.example/api/v1/user/updateMeta",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.hide();
                        // The response carries the API token, so it is not logged
                        Log.d("DEBUGAPI", "Update Meta API >>> response received");
                        String message = "";
                        JSONObject jsonBody = null;
                        try {
                            jsonBody = new JSONObject(response);
                            message = jsonBody.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Same status handling as the personal update: 200 stores the reply,
                            // and anything else shows the server's message.
                            if (jsonBody != null && jsonBody.getInt("status") == 200) {
                                if (AppHelper.isAr(ctx)) {
                                    Toast.makeText(getActivity(), ctx.getResources().getString(R.string.data_updated_success), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                                try {
                                    if (jsonBody != null) {
                                        jsonBody.getJSONObject("data");
                                        // The reply must contain every key read below, including
                                        // username, email, website and mobile_number, which are
                                        // read only to require them; one missing key stores
                                        // nothing.
                                        JSONObject json_user_data = jsonBody.getJSONObject("data").getJSONObject("user");
                                        json_user_data.getString("username");
                                        String fullname_work = json_user_data.getString("fullname_work");
                                        String fullname = json_user_data.getString("fullname");
                                        json_user_data.getString("email");
                                        json_user_data.getString("website");
                                        json_user_data.getString("mobile_number");
                                        String phone = json_user_data.getString("phone");
                                        String phone_work = json_user_data.getString("phone_work");
                                        String area_id = json_user_data.getString("area_id");
                                        String area_work_id = json_user_data.getString("area_work_id");
                                        String avenue = json_user_data.getString("avenue");
                                        String block = json_user_data.getString("block");
                                        String street = json_user_data.getString("street");
                                        String street_work = json_user_data.getString("street_work");
                                        String house_number = json_user_data.getString("house_number");
                                        String avenue_work = json_user_data.getString("avenue_work");
                                        String block_work = json_user_data.getString("block_work");
                                        String house_number_work = json_user_data.getString("house_number_work");
                                        String floor = json_user_data.getString("floor");
                                        String floor_work = json_user_data.getString("floor_work");
                                        String api_token_api = json_user_data.getString("api_token");
                                        String is_weekend_address_same = json_user_data.getString("is_weekend_address_same");

                                        // These keys match the ones onCreateView reads, so the
                                        // next time the view is created it shows the saved
                                        // addresses.
                                        editor = sharedPrefs.edit();
                                        editor.putString(FULLNAME_WORK, fullname_work);
                                        editor.putString(FULLNAME, fullname);
                                        editor.putString(PHONE, phone);
                                        editor.putString(PHONE_WORK, phone_work);
                                        editor.putString(AREA_ID, area_id);
                                        editor.putString(AREA_WORK_ID, area_work_id);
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
                                        editor.putString(API_TOKEN, api_token_api);
                                        editor.putString(IS_WEEKEND_ADDRESS_SAME, is_weekend_address_same);

                                        editor.commit();
                                        // Each successful save adds one more back-stack entry for
                                        // menu_container, as in the other two replies.
                                        MenuFragment fragment = new MenuFragment();
                                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                                        transaction.replace(R.id.menu_container, fragment).addToBackStack(null).commitAllowingStateLoss();

                                    } else {
                                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        // Closes the dialog and shows the generic failure text; the form was
                        // already locked when the save button was tapped.
                        pd.dismiss();
                        Toast.makeText(ctx, R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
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
}

/*
 * Fetches the meals recorded for one past day and shows each as a card with a category list and a
 * pager of item cards, hiding the save button, totals panel and per-item select and addon
 * controls. onCreateView reads the day from its arguments, starts the request and formats the date
 * header in English with an ordinal suffix or with Arabic names. The Volley response parses meals,
 * categories, items and addons into all_day_meals and calls add_meal once per meal. Cards, pagers,
 * the addon dialog and the save request share state keyed by meal position; rating results return
 * through onActivityResult under request code 100.
 */
package net.brivaria.enin9diet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs arguments 'day' in yyyy-M-d form, 'day_id' and 'isMealSelected'. Meal position is the
 * common key: the j-th meal in the response becomes all_day_meals[j], the card with id j,
 * viewPagers[j] and row j of arr_selected_meals, so those lists must be filled in the same order.
 */
public class PrevDayMeals extends Fragment {

    View v;
    Button btn_save;
    Dialog foodaddon_dialog;
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    FragmentManager fragmentManager;
    /**
     * Preferences key for the stored API token; the value read with it is sent with both requests,
     * and is null when nothing was stored.
     */
    private static final String API_TOKEN = "API_TOKEN";
    String api_token = "";
    TextView tv_content, tv_day_date;
    String json_url;
    LinearLayout ll_meals_container;
    private List<MealCategories> mealCategories;
    private MealCategoriesAdapter mealCategoriesAdapter;
    Calendar calendar;
    String day, content;
    String title, context;
    String language;
    ProgressDialog pd;
    /**
     * Parsed meals in response order; add_meal reads entry counter, so a meal must be appended
     * here before its card is built.
     */
    ArrayList<Meal> all_day_meals = new ArrayList<>();
    ArrayList<Meal> all_saved_day_meals = new ArrayList<>();
    /**
     * One item pager per meal card, appended in add_meal; category clicks look a pager up by the
     * meal index stored on the category.
     */
    ArrayList<ViewPager> viewPagers = new ArrayList<>();
    /**
     * One row per meal, sized from the response: [0] meal id, [1] category id, [2] item id, [3]
     * addon ids as a String[] or null. Rows start as four nulls; the select button and the addon
     * dialog replace a row with their own array.
     */
    Object[][] arr_selected_meals;
    Object[][] arr_saved_selected_meals;
    /**
     * Per meal position, the id of the last item marked selected in that meal's selected
     * categories, written by add_meal.
     */
    String[] saved_item_ids;
    String day_id = "";
    String isMealSelected = "";
    String formated_date = "";
    String formated_date_ar = "";
    TextView toolbarTextView;
    /**
     * Arabic month names; onCreateView indexes them with the month number minus one, so index 0 is
     * used for January.
     */
    String[] arr_months_ar = {"يناير", "فبراير", "مارس", "ابريل", "مايو", "يونيو", "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر"};
    /**
     * Arabic weekday names in the order onCreateView maps them: index 0 for Saturday through index
     * 6 for Friday.
     */
    String[] arr_weekday_ar = {"السبت", "الأحد", "الإثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة"};

    /**
     * Pager-hosted fragments get this callback when they become the visible page; if the fragment
     * is already resumed, onResume is run again so its visible-only work happens then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Returns early while the fragment is not the visible page, so the counter reset below runs
     * only for the page the user sees.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!getUserVisibleHint()) {
            return;
        }

        // Resets the meal position used by add_meal; cards built after this start again at
        // position 0.
        counter = 0;
    }

    /**
     * Checked addons across all dialogs; key and value are both meal id, category id, item id and
     * addon id concatenated with no separator, e.g. meal 3, category 12, item 45 and addon 7 give
     * 312457. The dialog reads it to pre-check slots and the select button removes an item's keys
     * when it is deselected.
     */
    HashMap<String, String> hashMap_selected_addons = new HashMap<>();
    HashMap<String, ArrayList<ImageView>> hashMap_prev_selected_addons_per_meal = new HashMap<>();
    HashMap<String, ArrayList<Button>> hashMap_btn_prev_selected_items_per_meal = new HashMap<>();
    HashMap<Integer, ArrayList<LinearLayout>> hashMap_ll_prev_selected_items_per_meal = new HashMap<>();
    /**
     * Item card layout by its generated view id, so onActivityResult can find the rating bar of
     * the card that opened the rating screen.
     */
    HashMap<Integer, View> hashMap_v_prev_selected_items_per_meal = new HashMap<>();
    /**
     * The item list a card was built from, under the same generated view id, so a returned rating
     * can be written into the matching item.
     */
    HashMap<Integer, ArrayList<MealCategoryItems>> hashMap_items_list_record = new HashMap<>();
    ArrayList<Button> arr_btn_prev_selected_items_per_meal = new ArrayList<>();
    ArrayList<LinearLayout> arr_ll_prev_selected_items_per_meal = new ArrayList<>();
    ArrayList<ImageView> arr_prev_selected_addons_per_meal = new ArrayList<>();

    /**
     * counter is the position of the next meal card: add_meal uses it as card id, all_day_meals
     * index, saved_item_ids index and pager meal index, then increments it.
     */
    int counter = 0, init = 0;
    /**
     * Three addon ids; the dialog only ever clears slot 0, when the first addon is unchecked.
     */
    String[] arr_prev_selected_addons = new String[3];

    /**
     * Inflates the screen, loads token and arguments, starts the saved-meals request and builds
     * the date header. The request is asynchronous: Volley delivers its response later on the main
     * thread, after this method has returned and initViews has assigned the meal container that
     * add_meal fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.day_meals_screen, container, false);

        ctx = getActivity();
        // Private preferences hold the API token; getString returns null when it was never saved.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();



        // Without arguments no request is made, but the date parsing below still runs on day, so
        // callers must always supply 'day'.
        if (getArguments() != null) {
            day = getArguments().getString("day");
            day_id = getArguments().getString("day_id");
            isMealSelected = getArguments().getString("isMealSelected");

            Log.d("DEBUGAPI", "test day >>>" + day);
            Log.d("DEBUGAPI", "isMealSelected >>>" + isMealSelected);

            try {
                call_api_get_saved_meals_list();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Numeric fields with single pattern letters accept one or two digits when parsing, so
        // both padded and unpadded month and day values parse.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        Date newDate = null;
        try {
            newDate = input.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // A local named day is declared here, holding the English weekday name, so the field with
        // the original yyyy-M-d text must be reached as this.day from here on.
        SimpleDateFormat output = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String day = output.format(newDate);


        SimpleDateFormat dateFormatMonth = new SimpleDateFormat("MMMM", Locale.ENGLISH);
        String stringMonth = dateFormatMonth.format(newDate);


        // Month number without padding, 1 to 12, used to index arr_months_ar.
        SimpleDateFormat dateFormatMonth_in_int = new SimpleDateFormat("M", Locale.ENGLISH);
        String stringMonth_in_int = dateFormatMonth_in_int.format(newDate);

        SimpleDateFormat dateFormatCurrentDate = new SimpleDateFormat("EEEE,d MMMM yyyy", Locale.ENGLISH);
        String stringDateCurrent = dateFormatCurrentDate.format(newDate);

        SimpleDateFormat dateFormatCurrentDate_day_int = new SimpleDateFormat("d", Locale.ENGLISH);
        // Day of month without padding, reused in the Arabic header.
        String dayInt = dateFormatCurrentDate_day_int.format(newDate);

        // The English header, e.g. day-of-month 22 gives '22nd'; the Arabic branch below replaces
        // it.
        formated_date = getFormattedDate(newDate);

        // getFormattedDate formats with Locale.ENGLISH, so the header starts with one of the seven
        // English weekday names, and the chain below picks the Arabic name at the matching index.
        if (AppHelper.isAr(ctx)) {

            if (formated_date.contains("Saturday"))
                formated_date_ar = arr_weekday_ar[0];
            else if (formated_date.contains("Sunday"))
                formated_date_ar = arr_weekday_ar[1];
            else if (formated_date.contains("Monday"))
                formated_date_ar = arr_weekday_ar[2];
            else if (formated_date.contains("Tuesday"))
                formated_date_ar = arr_weekday_ar[3];
            else if (formated_date.contains("Wednesday"))
                formated_date_ar = arr_weekday_ar[4];
            else if (formated_date.contains("Thursday"))
                formated_date_ar = arr_weekday_ar[5];
            else if (formated_date.contains("Friday"))
                formated_date_ar = arr_weekday_ar[6];

            // The Arabic header is weekday, an Arabic comma, day of month, two spaces, Arabic
            // month name, another Arabic comma and the year; for month 3 the name comes from
            // arr_months_ar[2].
            formated_date_ar = formated_date_ar + " ، ";
            // The year is the text before the first dash of the argument string.
            formated_date_ar = formated_date_ar + dayInt + "  " + arr_months_ar[Integer.parseInt(stringMonth_in_int) - 1] + " ، " + this.day.split("-")[0];
            formated_date = formated_date_ar;

        }

        // Runs after formated_date is final, since initViews writes it into tv_day_date.
        initViews();

        // The toolbar title lives in the hosting activity's layout, so the cast assumes an
        // AppCompatActivity host that contains toolbar_title.
        toolbarTextView = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.select_your_meal));

        return v;
    }

    // 1st, 2nd, 3rd, 4th
    public static String getFormattedDate(Date date) {
        // Builds 'EEEE, d<suffix> of MMMM yyyy' in English, quoting the suffix and 'of' as literal
        // text. Day-of-month 11 to 18 gets 'th'; otherwise the last digit decides: 1 gives 'st', 2
        // 'nd', 3 'rd', anything else 'th'. Examples: 1 gives 1st, 12 gives 12th, 21 gives 21st,
        // 23 gives 23rd, 30 gives 30th.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTime(date);
        int dateOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        String suffix;
        // Day 19 falls outside this range but ends in 9 and so reaches 'th' through the default
        // case.
        if (dateOfMonth > 10 && dateOfMonth < 19) {
            suffix = "th";
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE',' d'" + suffix + "' 'of' MMMM yyyy", Locale.ENGLISH);
            return sdf.format(date);
        } else {
            switch (dateOfMonth % 10) {
                case 1:
                    suffix = "st";
                    SimpleDateFormat sdf = new SimpleDateFormat("EEEE',' d'" + suffix + "' 'of' MMMM yyyy", Locale.ENGLISH);
                    return sdf.format(date);
                case 2:
                    suffix = "nd";
                    SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE',' d'" + suffix + "' 'of' MMMM yyyy", Locale.ENGLISH);
                    return sdf2.format(date);
                case 3:
                    suffix = "rd";
                    SimpleDateFormat sdf3 = new SimpleDateFormat("EEEE',' d'" + suffix + "' 'of' MMMM yyyy", Locale.ENGLISH);
                    return sdf3.format(date);
                default:
                    suffix = "th";
                    SimpleDateFormat sdf4 = new SimpleDateFormat("EEEE',' d'" + suffix + "' 'of' MMMM yyyy", Locale.ENGLISH);
                    return sdf4.format(date);
            }
        }
    }


    /**
     * Looks up the views filled later: ll_meals_container receives one card per meal from
     * add_meal, and tv_day_date shows the header computed in onCreateView.
     */
    private void initViews() {
        btn_save = v.findViewById(R.id.btn_save);
        ll_meals_container = v.findViewById(R.id.ll_meals_container);
        tv_day_date = v.findViewById(R.id.tv_day_date);
        tv_day_date.setText(formated_date);

        // Saving and totals are not offered for a past day.
        btn_save.setVisibility(View.GONE);
        v.findViewById(R.id.ll_totals_panel).setVisibility(View.GONE);

    }


    /**
     * Fetches the user's order for the current day and turns it into meals, categories, items and
     * addons. The progress dialog is cancelable and is hidden in both the success and error
     * listeners. The nested loops run meal j, category k, item i and addon m; j and k are passed
     * to each MealCategories so a category click can find the full list again, and i is passed to
     * each item.
     */
    private void call_api_get_saved_meals_list() throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        // Token and day travel in the query string of this GET; getBody below also offers them as
        // a JSON body.
        String url_api = "https://meals.example/api/v1/user/getOrderUser?api_token=" + api_token + "&day=" + day;

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        jsonBody.put("day", day);

        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url_api, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden first so the spinner goes away whatever the response contains.
                pd.hide();

                Log.d("DEBUGAPI", "Get Saved Meals List >>> " + response);

                JSONObject jsonObject = null; //API response in JSON object form
                JSONObject jsonObject_Day = null; //API response in JSON object form
                JSONObject jsonObject_meals = null; //API response with meals info in JSON object form
                JSONObject jsonObject_categories = null; //API response with categories info in JSON object form
                JSONObject jsonObject_category_items = null; //API response with category items info in JSON object form
                JSONArray jsonArray_category_items = null; //API response with category items info in JSON Array object form

                String meal_id, meal_titleAr, meal_titleEn, meal_ordering, meal_active;
                MealPivot mealPivot;

                String category_id, category_titleAr, category_titleEn, category_ordering, category_active, category_meal_id;

                String item_id, item_titleAr, item_titleEn, item_active, item_protien, item_fat, item_carb, item_calories,
                        item_photo, item_detailsAr, item_detailsEn, item_category_id;

                String addons_id, addons_titleAr, addons_titleEn, addons_code, addons_photo, addons_active;

                String message = "";

                ArrayList<MealItemAddons> addons = new ArrayList<>();
                ArrayList<MealCategoryItems> items = new ArrayList<>();
                ArrayList<MealCategories> categories = new ArrayList<>();

                // A body that is not JSON is only logged and leaves jsonObject null, which the
                // status check below tolerates; a missing 'message' leaves message empty.
                try {
                    jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Only status 200 is parsed; any other status shows the server message as a
                    // toast. A missing key anywhere in the tree throws JSONException, which stops
                    // parsing at that point and keeps the meals and cards added so far.
                    if (jsonObject != null && jsonObject.getInt("status") == 200) {

                        jsonObject_Day = jsonObject.getJSONObject("data");

                        JSONArray jsonArray_meals = jsonObject_Day.getJSONArray("meals");

                        Log.d("DEBUGAPI", "Meals length >>>" + jsonArray_meals.length());

                        // Sized to the meal count with four slots per row, all null until the
                        // select button or addon dialog writes a row; saved_item_ids gets one slot
                        // per meal as well.
                        arr_selected_meals = new Object[jsonArray_meals.length()][4];
                        saved_item_ids = new String[jsonArray_meals.length()];

                        for (int j = 0; j < jsonArray_meals.length(); j++) {
                            Object[] meals_data = new Object[4];
                            jsonObject_meals = jsonArray_meals.getJSONObject(j);

                            // Each meal pass builds a fresh category list, so every Meal owns its
                            // own list.
                            categories = new ArrayList<>();

                            meal_id = jsonObject_meals.getString("id");
                            meal_titleAr = jsonObject_meals.getString("titleAr");
                            meal_titleEn = jsonObject_meals.getString("titleEn");
                            meal_ordering = jsonObject_meals.getString("ordering");
                            meal_active = jsonObject_meals.getString("active");

                            meals_data[0] = meal_id;

                            // The response carries no pivot data here, so every meal gets an empty
                            // MealPivot.
                            mealPivot = new MealPivot("", "");

                            JSONArray jsonArray_categories = jsonObject_meals.getJSONArray("categories");

                            Log.d("DEBUGAPI", "categories length >>>" + jsonArray_categories.length());

                            for (int k = 0; k < jsonArray_categories.length(); k++) {

                                // A fresh items list per category; reusing one list would merge
                                // items across categories.
                                items = new ArrayList<>();

                                jsonObject_categories = jsonArray_categories.getJSONObject(k);

                                category_id = jsonObject_categories.getString("id");
                                meals_data[1] = category_id;
                                category_titleAr = jsonObject_categories.getString("titleAr");
                                category_titleEn = jsonObject_categories.getString("titleEn");
                                category_ordering = jsonObject_categories.getString("ordering");
                                category_active = jsonObject_categories.getString("active");
                                category_meal_id = jsonObject_categories.getString("meal_id");

                                jsonArray_category_items = jsonObject_categories.getJSONArray("items");

                                Log.d("DEBUGAPI", "items length >>>" + jsonArray_category_items.length());

                                for (int i = 0; i < jsonArray_category_items.length(); i++) {

                                    // A fresh addon list per item, handed to that item's
                                    // MealCategoryItems.
                                    addons = new ArrayList<>();

                                    jsonObject_category_items = jsonArray_category_items.getJSONObject(i);

                                    item_id = jsonObject_category_items.getString("id");
                                    meals_data[2] = item_id;
                                    item_titleAr = jsonObject_category_items.getString("titleAr");
                                    item_titleEn = jsonObject_category_items.getString("titleEn");
                                    item_active = jsonObject_category_items.getString("active");
                                    item_protien = jsonObject_category_items.getString("protien");
                                    item_fat = jsonObject_category_items.getString("fat");
                                    item_carb = jsonObject_category_items.getString("carb");
                                    item_calories = jsonObject_category_items.getString("calories");
                                    item_photo = jsonObject_category_items.getString("photo");
                                    item_detailsAr = jsonObject_category_items.getString("detailsAr");
                                    item_detailsEn = jsonObject_category_items.getString("detailsEn");
                                    item_category_id = jsonObject_category_items.getString("category_id");
                                    String item_rating = jsonObject_category_items.getString("rating");

                                    JSONArray jsonArray_addons = jsonObject_category_items.getJSONArray("addons");

                                    Log.d("DEBUGAPI", "addons length() >>>" + jsonArray_addons.length());

                                    String[] addons_ar = new String[jsonArray_addons.length()];

                                    for (int m = 0; m < jsonArray_addons.length(); m++) {

                                        JSONObject object = jsonArray_addons.getJSONObject(m);

                                        addons_id = object.getString("id");

                                        addons_ar[m] = addons_id;
                                        addons_titleAr = object.getString("titleAr");
                                        addons_titleEn = object.getString("titleEn");
                                        addons_code = object.getString("code");
                                        addons_photo = object.getString("photo");
                                        addons_active = object.getString("active");
                                        // The card's 'added' state is derived from this flag, and
                                        // deselecting the item later resets it to "0".
                                        String pivot_selected = "1";// intialy set it to 1;

                                        // pivot must exist on each addon; its item_id and addon_id
                                        // are copied into the MealItemAddons.
                                        JSONObject jsonObject_pivot = object.getJSONObject("pivot");
                                        String pivot_item_id = jsonObject_pivot.getString("item_id");
                                        String pivot_addon_id = jsonObject_pivot.getString("addon_id");

                                        addons.add(new MealItemAddons(addons_id, addons_titleAr, addons_titleEn, addons_code, addons_photo, addons_active, pivot_item_id, pivot_addon_id, pivot_selected));

                                    } // end for loop to get all item's addon info

                                    meals_data[3] = addons_ar;

                                    // adding all item info into array list
                                    items.add(new MealCategoryItems(item_id, item_titleAr, item_titleEn, item_active, item_protien, item_fat, item_carb, item_calories, item_photo, item_detailsAr, item_detailsEn, item_category_id, item_rating, "", addons, meal_id, i, "1"));

                                }// end for loop to get all category items info

                                //adding all category info into array list
                                categories.add(new MealCategories(category_id, category_titleAr, category_titleEn, category_ordering, category_meal_id, category_active, items, j, k, "1"));

                            } // end for loop to get all meal categories info

                            //create meal with all its categories
                            Meal temp_meal = new Meal(meal_id, meal_titleAr, meal_titleEn, meal_ordering, meal_active, mealPivot, categories);


                            // Appended before add_meal runs, because add_meal reads
                            // all_day_meals.get(counter) and expects the just-added meal there.
                            all_day_meals.add(temp_meal);

                            // Cards are built only while the fragment is attached, since add_meal
                            // inflates views from the activity.
                            if (getActivity() != null)
                                add_meal();

                        }

                        Log.d("DEBUGAPI", "arr_saved_selected_meals >>" + Arrays.deepToString(arr_saved_selected_meals));

                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                pd.hide();
            }


        }) {
            // Declares the body as UTF-8 JSON, matching getBody.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            // Encodes the JSON text as UTF-8; an encoding failure is logged through VolleyLog and
            // no body is sent.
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

        //disable caching
        stringRequest.setShouldCache(false);
        // Queued on the request queue held by MySingleton; the listeners above run when it
        // completes.
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * Builds the card for the meal at position counter: title, a horizontal list of the meal's
     * non-empty categories scrolled to the selected one, and an item pager showing the first
     * non-empty category. It also records in saved_item_ids the id of the selected item for this
     * position, and ends by appending the pager to viewPagers and advancing counter, so calls must
     * follow the order meals were appended to all_day_meals.
     */
    private void add_meal() {

        final View v_meal = View.inflate(getActivity(), R.layout.select_meal_card, null);
        // The card is inflated without a parent and attached here, before its children are filled
        // in.
        ll_meals_container.addView(v_meal);

        //set id for meal card
        v_meal.setId(counter);

        int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        // Title follows the app language reported by AppHelper.isAr.
        TextView tv_meal_title = v_meal.findViewById(R.id.tv_meal_title);

        if (AppHelper.isAr(ctx))
            tv_meal_title.setText(all_day_meals.get(counter).getTitleAr());
        else
            tv_meal_title.setText(all_day_meals.get(counter).getTitleEn());

        // Categories with no items are left out of subset_mealCategories, which is what the
        // category list and initial pager show.
        mealCategories = new ArrayList<>();
        List<MealCategories> subset_mealCategories = new ArrayList<>();
        mealCategories = all_day_meals.get(counter).getCategories();

        all_day_meals.get(counter).getId();

        // Index of the selected category within the filtered subset, used to scroll the category
        // list. The parser passes "1" as the selected flag for every category, so this ends at the
        // last non-empty one: with categories A (2 items), B (0), C (3), the subset is [A, C] and
        // the result is 1.
        int select_cat_count = 0;

        for (int j = 0; j < mealCategories.size(); j++) {
            if (mealCategories.get(j).getItems().size() > 0) {
                subset_mealCategories.add(mealCategories.get(j));

                if (mealCategories.get(j).getSelected().equalsIgnoreCase("1")) {
                    select_cat_count = subset_mealCategories.size() - 1;
                    Log.d("DEBUGAPI", "select_cat_count >>> " + select_cat_count);
                }

                Log.d("DEBUGAPI", "subset_mealCategories >>> " + mealCategories.get(j).getTitleEn());
            }
        }

        final ViewPager vp_items = v_meal.findViewById(R.id.vp_items);

        String selected_category_id = "";
        // Stay -1 and "" when no selected item exists in any non-empty category.
        int temp_item_count = -1;

        // Scans every selected non-empty category and every selected item; later matches overwrite
        // earlier ones, so the last selected item decides temp_item_count, selected_category_id
        // and saved_item_ids[counter].
        for (int j = 0; j < mealCategories.size(); j++) {
            if (mealCategories.get(j).getSelected().equalsIgnoreCase("1") && mealCategories.get(j).getItems().size() > 0) {
                for (int i = 0; i < mealCategories.get(j).getItems().size(); i++) {
                    if (mealCategories.get(j).getItems().get(i).getSelected().equalsIgnoreCase("1")) {
                        temp_item_count = mealCategories.get(j).getItems().get(i).getItem_count();
                        selected_category_id = mealCategories.get(j).getId();
                        Log.d("DEBUGAPI", "SELECTED ITEM COUNT >>> " + temp_item_count);
                        Log.d("DEBUGAPI", "SELECTED ITEM COUNT >>> " + mealCategories.get(j).getItems().get(i).getTitleEn());
                        Log.d("DEBUGAPI", "SELECTED ITEM COUNT >>> " + mealCategories.get(j).getItems().get(i).getId());

                        if (mealCategories.get(j).getItems().get(i).getId() != null)
                            saved_item_ids[counter] = mealCategories.get(j).getItems().get(i).getId();
                    }
                }
            }
        }

        // Copied into a final local so the category click listener can capture it; it is the item
        // position found above, not one recomputed per category.
        final int finalItem_count = temp_item_count;

        // The adapter gets the filtered categories and the selected category id; its click
        // listener swaps the pager's content to the tapped category.
        mealCategoriesAdapter = new MealCategoriesAdapter(getActivity(), subset_mealCategories, selected_category_id, new MealCategoriesAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int pos, MealCategories objItem) {

                // Looks the category up in the meal's full category list by the indexes set during
                // parsing, not in the filtered subset, so index k still matches even when empty
                // categories were dropped. The pager is found by meal index, which relies on
                // viewPagers being in meal order.
                MealItemsAdapter adapter1 = new MealItemsAdapter(all_day_meals.get(objItem.getMeal_count()).getCategories().get(objItem.getCategory_count()).getItems(), objItem.getMeal_count());
                viewPagers.get(objItem.getMeal_count()).setAdapter(adapter1);
                // Positions the pager at finalItem_count; ViewPager clamps out-of-range values, so
                // -1 shows the first item and a value past the end shows the last.
                viewPagers.get(objItem.getMeal_count()).setCurrentItem(finalItem_count);

            }

        });

        //change layout to horizontal linearLayout
        final LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        final RecyclerView rv_meals_cat = v_meal.findViewById(R.id.rv_categories);
        rv_meals_cat.setLayoutManager(layoutManager);
        rv_meals_cat.setAdapter(mealCategoriesAdapter);
        // Scrolls so the selected category sits at the leading edge, offset 0.
        layoutManager.scrollToPositionWithOffset(select_cat_count, 0);

        // Shows the first non-empty category's items; a meal whose categories all have no items
        // gets an empty pager.
        vp_items.setAdapter(new MealItemsAdapter(subset_mealCategories.isEmpty() ? new ArrayList<MealCategoryItems>() : subset_mealCategories.get(0).getItems(), counter));
        // Appended after the adapter is set; its index equals counter, which matches the meal
        // index used by category clicks.
        viewPagers.add(vp_items);

        // Moves to the next meal position for the next add_meal call.
        counter++;
    }

    /**
     * Returns the child view a ViewPager is currently showing, or null. ViewPager.LayoutParams
     * keeps each page's position in a non-public field, read here through reflection; decor
     * children are skipped. Reflection failures are logged and also lead to null.
     */
    View getCurrentView(ViewPager viewPager) {
        final int currentPosition = viewPager.getCurrentItem();

        try {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                final View child = viewPager.getChildAt(i);
                final ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) child.getLayoutParams();

                Field f = layoutParams.getClass().getDeclaredField("position"); //NoSuchFieldException
                f.setAccessible(true);
                int position = (int) f.get(layoutParams); //IllegalArgumentException (should never happen)

                if (!layoutParams.isDecor && currentPosition == position) {
                    return child;
                }
            }
        } catch (NoSuchFieldException e) {
            Log.e("Constraints", e.toString());
        } catch (IllegalArgumentException e) {
            Log.e("Constraints", e.toString());
        } catch (IllegalAccessException e) {
            Log.e("Constraints", e.toString());
        }

        return null;
    }

    /**
     * Pages the items of one category for the meal at meal_index. Each page is a new item card
     * that registers itself by a generated view id in hashMap_v_prev_selected_items_per_meal and
     * hashMap_items_list_record, so a result from the rating screen can be routed back to it.
     */
    class MealItemsAdapter extends PagerAdapter {
        ArrayList<MealCategoryItems> items;
        int meal_index;

        /**
         * Keeps the given list itself, not a copy, so rating updates written into it later are
         * seen by pages created afterwards.
         */
        public MealItemsAdapter(ArrayList<MealCategoryItems> items, int meal_index) {
            this.items = items;
            this.meal_index = meal_index;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Pages are the views returned by instantiateItem, so identity decides the match.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Inflates one item card for position and wires its photo, select, addon and arrow
         * controls, then fills title, nutrition values and rating. The select and addon controls
         * are set up but hidden before returning.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            final LinearLayout itemLayout;
            itemLayout = (LinearLayout) inflater.inflate(R.layout.select_meal_view_pager_item, container, false);

            //unique id per item layout, across meals, since there would be multiple itemLayouts
            itemLayout.setId(View.generateViewId());

            // The generated id is the key that openSetRatingScreen passes on as rb_id and
            // onActivityResult uses to find this card and its item list.
            hashMap_v_prev_selected_items_per_meal.put(itemLayout.getId(), itemLayout);
            hashMap_items_list_record.put(itemLayout.getId(), items);

            // Added here because the adapter is responsible for attaching its pages to the
            // container.
            container.addView(itemLayout);

            // The card itself takes no clicks; taps go to its photo, buttons and arrows.
            itemLayout.setClickable(false);
            itemLayout.setFocusable(false);

            final ImageView iv_pic = itemLayout.findViewById(R.id.iv_pic);
            String photo = "https://meals.example/media/items/" + items.get(position).photo;
            // Loaded asynchronously and scaled by BitmapTransform so the longer side is 500
            // pixels.
            Picasso.get().load(photo).transform(new BitmapTransform(500, 500)).into(iv_pic);

            // Tapping the photo opens the rating screen for this item, passing its position and
            // this card's id so the result can be matched.
            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String prefix_photo_item = "https://meals.example/media/items/";

                    openSetRatingScreen(items.get(position), prefix_photo_item, position, itemLayout.getId());
                }
            });

            final LinearLayout ll_addon = itemLayout.findViewById(R.id.ll_addon);
            final Button btn_addon = itemLayout.findViewById(R.id.btn_addon);
            final ImageView iv_addon = itemLayout.findViewById(R.id.iv_addon);

            //select
            final LinearLayout ll_select = itemLayout.findViewById(R.id.ll_select);
            final Button btn_select = itemLayout.findViewById(R.id.btn_select);
            // This card's selection record, with the same four slots as a row of
            // arr_selected_meals; the select button stores it into the row and the addon dialog
            // fills slot 3.
            final Object[] selected_meal = new Object[4];

            int[] select_counter = new int[1];
            select_counter[0] = 0;//default

            //set button select layout for saved selected item
            if (arr_selected_meals.length > meal_index && arr_selected_meals[meal_index][0] == items.get(position).meal_id &&
                    arr_selected_meals[meal_index][1] == items.get(position).category_id && arr_selected_meals[meal_index][2] == items.get(position).id) {

                String hash_key = meal_index + items.get(position).category_id + items.get(position).id;

                // Reached when the row for meal_index holds this item's meal, category and item
                // values; the card then starts in the green 'selected' state, otherwise in the
                // blue 'select' state.
                btn_select.setText(ctx.getResources().getText(R.string.selected));
                ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));

            } else {

                btn_select.setText(ctx.getResources().getText(R.string.select));
                ll_select.setBackground(ctx.getResources().getDrawable(R.drawable.blue_rounded_button));
            }

            // If any addon of the item carries the selected flag "1", the addon control starts
            // green with the 'added' text and tick icon; the parser passes "1" for every addon.
            if (items.get(position).addons.size() > 0)
                for (int i = 0; i < items.get(position).addons.size(); i++) {
                    if (items.get(position).addons.get(i).getSelected().equalsIgnoreCase("1")) {
                        ll_addon.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
                        Button btn_addon1 = ll_addon.findViewById(R.id.btn_addon);
                        btn_addon1.setText(ctx.getResources().getString(R.string.added));
                        ImageView iv_addon1 = ll_addon.findViewById(R.id.iv_addon);
                        iv_addon1.setImageResource(R.drawable.ic_select_tick);
                    }
                }

            // The select row does not take clicks itself; only btn_select inside it reacts.
            ll_select.setFocusable(false);
            ll_select.setClickable(false);

            //switch state for ll and btn select button
            final int[] click_counter = new int[1];
            // Per-card toggle: 0 means this card has not been selected through its button, 1 means
            // it has.
            click_counter[0] = 0;

            //set button select on click event
            btn_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // First tap selects, second tap deselects. Selecting is refused with a toast
                    // when the row already names an item other than this one; otherwise this
                    // card's record replaces the row.
                    if (click_counter[0] == 0) {

                        //if meal already selected cant select again
                        if (!AppHelper.isEmptyString((String) arr_selected_meals[meal_index][0]) && (arr_selected_meals.length <= meal_index || arr_selected_meals[meal_index][0] != items.get(position).meal_id ||
                                arr_selected_meals[meal_index][1] != items.get(position).category_id || arr_selected_meals[meal_index][2] != items.get(position).id)) {

                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.prev_item_already_selected), Toast.LENGTH_LONG).show();

                            Log.d("DEBUGAPI", "Other item already selected plz deselect first >>>");
                        } else {

                            click_counter[0] = 1;

                            selected_meal[0] = items.get(position).meal_id;
                            selected_meal[1] = items.get(position).category_id;
                            selected_meal[2] = items.get(position).id;

                            String hash_key = meal_index + items.get(position).category_id + items.get(position).id;

                            // Turns the select control green with 'selected' text.
                            selectMeal(ll_select, btn_select, 1);

                            // Stores this card's own array in the row, so later changes to
                            // selected_meal, such as the addon ids set by the dialog, are visible
                            // through arr_selected_meals.
                            arr_selected_meals[meal_index] = selected_meal;
                        }

                    } else {

                        // Deselecting empties the first three slots of the record and keeps it as
                        // the row, so the meal position no longer names an item.
                        click_counter[0] = 0;

                        selectMeal(ll_select, btn_select, 0);

                        selected_meal[0] = "";
                        selected_meal[1] = "";
                        selected_meal[2] = "";

                        arr_selected_meals[meal_index] = selected_meal;

                        ///// Removing all selected addons for that item
                        for (int n = 0; n < items.get(position).addons.size(); n++) {
                            // Rebuilds each addon key in the same concatenated form the dialog
                            // uses, then removes it and clears the addon's selected flag, so a
                            // later dialog opens with nothing checked for this item.
                            String addon_hash_key = items.get(position).meal_id + items.get(position).category_id + items.get(position).id + items.get(position).addons.get(n).getId();

                            hashMap_selected_addons.remove(addon_hash_key);
                            items.get(position).addons.get(n).setSelected("0");
                        }

                        // Resets the addon control to the gray 'add on' state with the plus icon.
                        ll_addon.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));
                        Button btn_addon1 = ll_addon.findViewById(R.id.btn_addon);
                        btn_addon1.setText(ctx.getResources().getString(R.string.add_on));
                        ImageView iv_addon1 = ll_addon.findViewById(R.id.iv_addon);
                        iv_addon1.setImageResource(R.drawable.ic_plus2);

                    }

                    Log.d("DEBUGAPI", "Selected meal >>> meal id: " + items.get(position).meal_id + " category id: " + items.get(position).category_id
                            + " item id: " + items.get(position).id);

                }
            });


            //individual items addon
            if (items.get(position).addons.size() == 0)
                ll_addon.setVisibility(View.GONE);
            else {

                //when user click to add addon
                ll_addon.setOnClickListener(new View.OnClickListener() {
                    // Clicks on the addon row itself; the button and icon inside it receive their
                    // own taps, so each of the three gets a check-then-open handler.
                    @Override
                    public void onClick(View v) {

                        //verify that meal is selected before adding addons
                        if (arr_selected_meals.length <= meal_index || arr_selected_meals[meal_index][0] != items.get(position).meal_id || arr_selected_meals[meal_index][1] != items.get(position).category_id
                                || arr_selected_meals[meal_index][2] != items.get(position).id) {
                            // The dialog opens only when the row for meal_index currently names
                            // this very item; otherwise the user is told to select the meal first.
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.select_meal_first), Toast.LENGTH_LONG).show();
                            return;
                        } else {

                            // Passes this item's addon list, the meal position, this card's record
                            // and the control to restyle when the dialog closes.
                            openFoodAddOnDialog(items.get(position).addons, meal_index, selected_meal, ll_addon);

                        }

                    }
                });

                //when user click btn_addon to add addon
                btn_addon.setOnClickListener(new View.OnClickListener() {
                    // Same gate and dialog as the addon row handler, for taps on the button.
                    @Override
                    public void onClick(View v) {

                        //verify that meal is selected before adding addons
                        if (arr_selected_meals[meal_index][0] != items.get(position).meal_id || arr_selected_meals[meal_index][1] != items.get(position).category_id
                                || arr_selected_meals[meal_index][2] != items.get(position).id) {
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.select_meal_first), Toast.LENGTH_LONG).show();
                            return;
                        } else {

                            openFoodAddOnDialog(items.get(position).addons, meal_index, selected_meal, ll_addon);

                        }

                    }
                });

                //when user click ic_plus2 to add addon
                iv_addon.setOnClickListener(new View.OnClickListener() {
                    // Same gate and dialog again, for taps on the plus icon.
                    @Override
                    public void onClick(View v) {

                        //verify that meal is selected before adding addons
                        if (arr_selected_meals[meal_index][0] != items.get(position).meal_id || arr_selected_meals[meal_index][1] != items.get(position).category_id
                                || arr_selected_meals[meal_index][2] != items.get(position).id) {

                            Toast.makeText(ctx, ctx.getResources().getString(R.string.select_meal_first), Toast.LENGTH_LONG).show();

                            return;
                        } else {

                            openFoodAddOnDialog(items.get(position).addons, meal_index, selected_meal, ll_addon);

                        }

                    }
                });

            }

            final ImageView iv_next = itemLayout.findViewById(R.id.iv_next);
            final ImageView iv_prev = itemLayout.findViewById(R.id.iv_prev);
            final LinearLayout ll_next = itemLayout.findViewById(R.id.ll_next);
            final LinearLayout ll_prev = itemLayout.findViewById(R.id.ll_prev);

            // With a single item both arrows are hidden. With more, next shows unless this is the
            // last page and previous shows unless it is the first: for three items, page 0 has
            // only next, page 1 both, page 2 only previous.
            if (items.size() == 1) {
                iv_next.setVisibility(View.GONE);
                iv_prev.setVisibility(View.GONE);
                ll_next.setVisibility(View.GONE);
                ll_prev.setVisibility(View.GONE);
            }

            if ((items.size()) > 1 && ((items.size() - 1) > position)) {
                iv_next.setVisibility(View.VISIBLE);
                ll_next.setVisibility(View.VISIBLE);
            } else if ((items.size()) > 1 && (items.size() - 1) == position) {
                iv_next.setVisibility(View.GONE);
                ll_next.setVisibility(View.GONE);
            }

            if ((items.size()) > 1 && position > 0) {
                iv_prev.setVisibility(View.VISIBLE);
                ll_prev.setVisibility(View.VISIBLE);
            } else if ((items.size()) > 1 && position == 0) {
                iv_prev.setVisibility(View.GONE);
                ll_prev.setVisibility(View.GONE);
            }

            // Listeners are attached only to arrows visible when the page is built; a hidden arrow
            // gets none.
            if (iv_prev.getVisibility() == View.VISIBLE) {
                iv_prev.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The container is the ViewPager hosting this adapter; the arrow moves its
                        // current page by one with a smooth scroll.
                        int tab = ((ViewPager) container).getCurrentItem();
                        tab--;
                        ((ViewPager) container).setCurrentItem(tab, true);
                    }
                });
            }

            if (iv_next.getVisibility() == View.VISIBLE) {
                iv_next.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int tab = ((ViewPager) container).getCurrentItem();
                        tab++;
                        ((ViewPager) container).setCurrentItem(tab, true);
                    }
                });
            }

            final TextView tv_meal_item_title = itemLayout.findViewById(R.id.tv_meal_item_title);

            if (AppHelper.isAr(ctx))
                tv_meal_item_title.setText(items.get(position).titleAr);
            else
                tv_meal_item_title.setText(items.get(position).titleEn);

            final TextView tv_calories_val = itemLayout.findViewById(R.id.tv_calories_val);
            final TextView tv_carb_val = itemLayout.findViewById(R.id.tv_carb_val);
            final TextView tv_fat_val = itemLayout.findViewById(R.id.tv_fat_val);
            final TextView tv_protien_val = itemLayout.findViewById(R.id.tv_protien_val);

            String tmp_calories = items.get(position).calories;
            String tmp_carb = items.get(position).carb;
            String tmp_fat = items.get(position).fat;
            String tmp_protien = items.get(position).protien;

            // Missing nutrition values, as judged by AppHelper.isEmptyString, show as '--' instead
            // of an empty field.
            if (AppHelper.isEmptyString(tmp_calories))
                tv_calories_val.setText("--");
            else
                tv_calories_val.setText(tmp_calories);

            if (AppHelper.isEmptyString(tmp_carb))
                tv_carb_val.setText("--");
            else
                tv_carb_val.setText(tmp_carb);

            if (AppHelper.isEmptyString(tmp_fat))
                tv_fat_val.setText("--");
            else
                tv_fat_val.setText(tmp_fat);

            if (AppHelper.isEmptyString(tmp_protien))
                tv_protien_val.setText("--");
            else
                tv_protien_val.setText(tmp_protien);

            final ImageView iv_select_tick1 = itemLayout.findViewById(R.id.iv_pic);
            final ImageView iv_select_tick = itemLayout.findViewById(R.id.iv_select_tick);

            RatingBar rb_rating = itemLayout.findViewById(R.id.rb_rating);
            // The rating text from the response is turned into the bar's value by
            // AppHelper.ratingOf; onActivityResult updates the same bar later.
            rb_rating.setRating(AppHelper.ratingOf(items.get(position).rating));

            // Hidden on this screen after all the wiring above, so a past day's cards show only
            // photo, title, nutrition values, rating and arrows.
            ll_select.setVisibility(View.GONE);
            ll_addon.setVisibility(View.GONE);

            return itemLayout;
        }

        /**
         * Only the view is detached; the entries stored under its id in the two maps remain.
         */
        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }
    }

    //change meal card select state
    private void selectMeal(LinearLayout ll, Button btn, int state) {
        // Styles the select control: state 1 is green with 'selected' text, any other value blue
        // with 'select'. It changes no selection data.
        if (state == 1) {
            btn.setText(ctx.getResources().getString(R.string.selected));
            ll.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
        } else {
            btn.setText(ctx.getResources().getString(R.string.select));
            ll.setBackground(ctx.getResources().getDrawable(R.drawable.blue_rounded_button));
        }
    }


    /**
     * Addon ids of the dialog currently open, eight slots of which the six dialog slots use
     * indexes 0 to 5. The same array object is stored as slot 3 of the item's record, so clicks
     * write straight into arr_selected_meals.
     */
    String[] arr_selected_addons;
    String[] arr_temp_selected_addons;

    /**
     * Shows a modal dialog with up to six addon slots for the item named by selected_meal.
     * Existing ids from the row are copied into a fresh arr_selected_addons, each slot is filled
     * with photo and title, pre-checked from hashMap_selected_addons and toggled by taps that
     * update the array and the map. Done and close both dismiss the dialog and restyle
     * ll_addon_widget from slots 0 to 5.
     */
    private void openFoodAddOnDialog(final ArrayList<MealItemAddons> addons, final int meal_index, final Object[] selected_meal, final LinearLayout ll_addon_widget) {

        foodaddon_dialog = new Dialog(ctx);
        foodaddon_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        foodaddon_dialog.setContentView(R.layout.dialog_food_add_on);
        foodaddon_dialog.setCancelable(false);
        foodaddon_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so only the done and close buttons end it, and the slot listeners can
        // rely on arr_selected_addons not being replaced while it is open.
        foodaddon_dialog.show();

        Button btn_done = foodaddon_dialog.findViewById(R.id.btn_done);

        ImageView iv_addon_1 = foodaddon_dialog.findViewById(R.id.iv_addon_1);
        final ImageView iv_addon_1_radiobtn = foodaddon_dialog.findViewById(R.id.iv_addon_1_radiobtn);

        ImageView iv_addon_2 = foodaddon_dialog.findViewById(R.id.iv_addon_2);
        final ImageView iv_addon_2_radiobtn = foodaddon_dialog.findViewById(R.id.iv_addon_2_radiobtn);

        ImageView iv_addon_3 = foodaddon_dialog.findViewById(R.id.iv_addon_3);
        final ImageView iv_addon_3_radiobtn = foodaddon_dialog.findViewById(R.id.iv_addon_3_radiobtn);

        ImageView iv_close = foodaddon_dialog.findViewById(R.id.iv_close);
        final LinearLayout ll_addon_1 = foodaddon_dialog.findViewById(R.id.ll_addon_1);
        final LinearLayout ll_addon_2 = foodaddon_dialog.findViewById(R.id.ll_addon_2);
        final LinearLayout ll_addon_3 = foodaddon_dialog.findViewById(R.id.ll_addon_3);
        TextView tv_addon_1 = foodaddon_dialog.findViewById(R.id.tv_addon_1);
        TextView tv_addon_2 = foodaddon_dialog.findViewById(R.id.tv_addon_2);
        TextView tv_addon_3 = foodaddon_dialog.findViewById(R.id.tv_addon_3);

        ImageView iv_addon_4 = foodaddon_dialog.findViewById(R.id.iv_addon_4);
        final ImageView iv_addon_4_radiobtn = foodaddon_dialog.findViewById(R.id.iv_addon_4_radiobtn);

        ImageView iv_addon_5 = foodaddon_dialog.findViewById(R.id.iv_addon_5);
        final ImageView iv_addon_5_radiobtn = foodaddon_dialog.findViewById(R.id.iv_addon_5_radiobtn);

        ImageView iv_addon_6 = foodaddon_dialog.findViewById(R.id.iv_addon_6);
        final ImageView iv_addon_6_radiobtn = foodaddon_dialog.findViewById(R.id.iv_addon_6_radiobtn);

        final LinearLayout ll_addon_4 = foodaddon_dialog.findViewById(R.id.ll_addon_4);
        final LinearLayout ll_addon_5 = foodaddon_dialog.findViewById(R.id.ll_addon_5);
        final LinearLayout ll_addon_6 = foodaddon_dialog.findViewById(R.id.ll_addon_6);
        TextView tv_addon_4 = foodaddon_dialog.findViewById(R.id.tv_addon_4);
        TextView tv_addon_5 = foodaddon_dialog.findViewById(R.id.tv_addon_5);
        TextView tv_addon_6 = foodaddon_dialog.findViewById(R.id.tv_addon_6);

        final List<String> selected_addons = new ArrayList<>();
        int total_no_addons = addons.size();
        String photo;

        // Always eight slots, so every guard below comparing its length with 0 to 5 passes.
        arr_selected_addons = new String[8];

        // Slot 3 of the row is either null, before any dialog ran for this position, or an array
        // from an earlier dialog, which was also eight long, so the copy stays in bounds.
        arr_temp_selected_addons = (String[]) arr_selected_meals[meal_index][3];

        if (arr_temp_selected_addons != null)
            for (int i = 0; i < arr_temp_selected_addons.length; i++) {

                arr_selected_addons[i] = arr_temp_selected_addons[i];
            }

        String cur_meal_id = (String) selected_meal[0];
        String cur_category_id = (String) selected_meal[1];
        String cur_item_id = (String) selected_meal[2];

        // The prefix of every hash key this dialog writes, taken from the card's record rather
        // than from the row.
        String unique_id = cur_meal_id + cur_category_id + cur_item_id;

        Log.d("DEBUGAPI", "inside addon dialog >>>");
        Log.d("DEBUGAPI", "total_no_addons >>>" + total_no_addons);
        Log.d("DEBUGAPI", "cur_meal_id >>>" + cur_meal_id);
        Log.d("DEBUGAPI", "cur_category_id >>>" + cur_category_id);
        Log.d("DEBUGAPI", "cur_item_id >>>" + cur_item_id);

        // Slot 1 is shown only when the item has at least one addon; slots 2 to 6 follow with
        // higher counts, and addons past the sixth are never shown.
        if (total_no_addons > 0) {

            ll_addon_1.setVisibility(View.VISIBLE);

            photo = "https://meals.example/media/addons/" + addons.get(0).getPhoto();

            // An empty photo field loads the bundled placeholder instead of a remote image.
            if (AppHelper.isEmptyString(addons.get(0).getPhoto()))
                Picasso.get().load(R.drawable.placeholder).into(iv_addon_1);
            else
                Picasso.get().load(photo).transform(new BitmapTransform(500, 500)).into(iv_addon_1);

            if (AppHelper.isAr(ctx))
                tv_addon_1.setText(addons.get(0).getTitleAr());
            else
                tv_addon_1.setText(addons.get(0).getTitleEn());

            // One-element array so the click listener can flip it; it starts at 0 each time the
            // dialog opens.
            final int[] flag_selection = new int[1];
            flag_selection[0] = 0;

            final String finalUnique_id = unique_id;
            ll_addon_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checking records the id at index 0, adds the key to hashMap_selected_addons
                    // and sets the addon's flag to "1"; unchecking reverses all three and also
                    // clears arr_prev_selected_addons[0].
                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_1_radiobtn.setImageResource(R.drawable.ic_check);

                        selected_addons.add(addons.get(0).getId());

                        // adding extra addon details for proper selected addon filtering ex. meal id, category id, item id ...
                        if (arr_selected_addons.length > 0) {
                            arr_selected_addons[0] = addons.get(0).getId(); // for api request
                            hashMap_selected_addons.put(finalUnique_id + addons.get(0).getId(), finalUnique_id + addons.get(0).getId());
                        }

                        addons.get(0).setSelected("1");

                    } else {
                        iv_addon_1_radiobtn.setImageResource(R.drawable.ic_uncheck);

                        flag_selection[0] = 0;

                        if (arr_selected_addons.length > 0) {
                            arr_selected_addons[0] = "";

                            arr_prev_selected_addons[0] = "";
                            hashMap_selected_addons.remove(finalUnique_id + addons.get(0).getId());
                        }

                        addons.get(0).setSelected("0");

                    }

                }
            });

            // Shows the check for an addon already recorded for this item by an earlier dialog: a
            // map value equal to the item prefix plus this addon's id.
            if (hashMap_selected_addons != null && hashMap_selected_addons.size() > 0) {
                Iterator iter = hashMap_selected_addons.keySet().iterator();
                String hashkey = "";

                while (iter.hasNext()) {
                    hashkey = (String) iter.next();

                    if (hashMap_selected_addons.get(hashkey) != null && hashMap_selected_addons.get(hashkey).equalsIgnoreCase(unique_id + addons.get(0).getId())) {
                        iv_addon_1_radiobtn.setImageResource(R.drawable.ic_check);

                    }
                }

            }

        }

        // Second slot: same steps as the first, using index 1 of addons and arr_selected_addons.
        if (total_no_addons > 1) {

            ll_addon_2.setVisibility(View.VISIBLE);

            photo = "https://meals.example/media/addons/" + addons.get(1).getPhoto();

            if (AppHelper.isEmptyString(addons.get(1).getPhoto()))
                Picasso.get().load(R.drawable.placeholder).into(iv_addon_2);
            else
                Picasso.get().load(photo).transform(new BitmapTransform(500, 500)).into(iv_addon_2);

            if (AppHelper.isAr(ctx))
                tv_addon_2.setText(addons.get(1).getTitleAr());
            else
                tv_addon_2.setText(addons.get(1).getTitleEn());

            final int[] flag_selection = new int[1];
            flag_selection[0] = 0;

            final String finalUnique_id1 = unique_id;
            ll_addon_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_2_radiobtn.setImageResource(R.drawable.ic_check);

                        if (arr_selected_addons.length > 1) {
                            selected_addons.add(addons.get(1).getId());
                            arr_selected_addons[1] = addons.get(1).getId(); // for api request
                            hashMap_selected_addons.put(finalUnique_id1 + addons.get(1).getId(), finalUnique_id1 + addons.get(1).getId());
                        }

                        addons.get(1).setSelected("1");

                    } else {
                        iv_addon_2_radiobtn.setImageResource(R.drawable.ic_uncheck);

                        flag_selection[0] = 0;

                        if (arr_selected_addons.length > 1) {
                            arr_selected_addons[1] = "";
                            hashMap_selected_addons.remove(finalUnique_id1 + addons.get(1).getId());
                        }

                        addons.get(1).setSelected("0");
                    }

                }
            });

            if (hashMap_selected_addons != null && hashMap_selected_addons.size() > 0) {
                Iterator iter = hashMap_selected_addons.keySet().iterator();
                String hashkey = "";

                while (iter.hasNext()) {
                    hashkey = (String) iter.next();

                    if (hashMap_selected_addons.get(hashkey) != null && hashMap_selected_addons.get(hashkey).equalsIgnoreCase(unique_id + addons.get(1).getId())) {
                        iv_addon_2_radiobtn.setImageResource(R.drawable.ic_check);

                    }
                }

            }

        }

        // Third slot: checking and unchecking update arr_selected_addons and the map, but unlike
        // slots 1 and 2 leave the addon's own selected flag as it was.
        if (total_no_addons > 2) {

            ll_addon_3.setVisibility(View.VISIBLE);

            photo = "https://meals.example/media/addons/" + addons.get(2).getPhoto();

            if (AppHelper.isEmptyString(addons.get(2).getPhoto()))
                Picasso.get().load(R.drawable.placeholder).into(iv_addon_3);
            else
                Picasso.get().load(photo).transform(new BitmapTransform(500, 500)).into(iv_addon_3);

            if (AppHelper.isAr(ctx))
                tv_addon_3.setText(addons.get(2).getTitleAr());
            else
                tv_addon_3.setText(addons.get(2).getTitleEn());

            final int[] flag_selection = new int[1];
            flag_selection[0] = 0;

            final String finalUnique_id2 = unique_id;
            ll_addon_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_3_radiobtn.setImageResource(R.drawable.ic_check);

                        if (arr_selected_addons.length > 2) {
                            selected_addons.add(addons.get(2).getId());
                            arr_selected_addons[2] = addons.get(2).getId(); // for api request
                            hashMap_selected_addons.put(finalUnique_id2 + addons.get(2).getId(), finalUnique_id2 + addons.get(2).getId());
                        }

                    } else {
                        iv_addon_3_radiobtn.setImageResource(R.drawable.ic_uncheck);

                        flag_selection[0] = 0;

                        if (arr_selected_addons.length > 2) {
                            arr_selected_addons[2] = "";
                            hashMap_selected_addons.remove(finalUnique_id2 + addons.get(2).getId());
                        }
                    }

                }
            });

            if (hashMap_selected_addons != null && hashMap_selected_addons.size() > 0) {
                Iterator iter = hashMap_selected_addons.keySet().iterator();
                String hashkey = "";

                while (iter.hasNext()) {
                    hashkey = (String) iter.next();

                    if (hashMap_selected_addons.get(hashkey) != null && hashMap_selected_addons.get(hashkey).equalsIgnoreCase(unique_id + addons.get(2).getId())) {
                        iv_addon_3_radiobtn.setImageResource(R.drawable.ic_check);

                    }
                }

            }

        }

        // Fourth slot, index 3, handled like the third.
        if (total_no_addons > 3) {

            ll_addon_4.setVisibility(View.VISIBLE);

            photo = "https://meals.example/media/addons/" + addons.get(3).getPhoto();

            if (AppHelper.isEmptyString(addons.get(3).getPhoto()))
                Picasso.get().load(R.drawable.placeholder).into(iv_addon_4);
            else
                Picasso.get().load(photo).transform(new BitmapTransform(500, 500)).into(iv_addon_4);

            if (AppHelper.isAr(ctx))
                tv_addon_4.setText(addons.get(3).getTitleAr());
            else
                tv_addon_4.setText(addons.get(3).getTitleEn());

            final int[] flag_selection = new int[1];
            flag_selection[0] = 0;

            final String finalUnique_id3 = unique_id;
            ll_addon_4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_4_radiobtn.setImageResource(R.drawable.ic_check);

                        if (arr_selected_addons.length > 3) {
                            selected_addons.add(addons.get(3).getId());
                            arr_selected_addons[3] = addons.get(3).getId(); // for api request
                            hashMap_selected_addons.put(finalUnique_id3 + addons.get(3).getId(), finalUnique_id3 + addons.get(3).getId());
                        }

                    } else {
                        iv_addon_4_radiobtn.setImageResource(R.drawable.ic_uncheck);

                        flag_selection[0] = 0;

                        if (arr_selected_addons.length > 3) {
                            arr_selected_addons[3] = "";
                            hashMap_selected_addons.remove(finalUnique_id3 + addons.get(3).getId());
                        }
                    }

                }
            });

            if (hashMap_selected_addons != null && hashMap_selected_addons.size() > 0) {
                Iterator iter = hashMap_selected_addons.keySet().iterator();
                String hashkey = "";

                while (iter.hasNext()) {
                    hashkey = (String) iter.next();

                    if (hashMap_selected_addons.get(hashkey) != null && hashMap_selected_addons.get(hashkey).equalsIgnoreCase(unique_id + addons.get(3).getId())) {
                        iv_addon_4_radiobtn.setImageResource(R.drawable.ic_check);

                    }
                }

            }

        }

        // Fifth slot, index 4, handled like the third.
        if (total_no_addons > 4) {

            ll_addon_5.setVisibility(View.VISIBLE);

            photo = "https://meals.example/media/addons/" + addons.get(4).getPhoto();

            if (AppHelper.isEmptyString(addons.get(4).getPhoto()))
                Picasso.get().load(R.drawable.placeholder).into(iv_addon_5);
            else
                Picasso.get().load(photo).transform(new BitmapTransform(500, 500)).into(iv_addon_5);

            if (AppHelper.isAr(ctx))
                tv_addon_5.setText(addons.get(4).getTitleAr());
            else
                tv_addon_5.setText(addons.get(4).getTitleEn());

            final int[] flag_selection = new int[1];
            flag_selection[0] = 0;

            final String finalUnique_id4 = unique_id;
            ll_addon_5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_5_radiobtn.setImageResource(R.drawable.ic_check);

                        if (arr_selected_addons.length > 4) {
                            selected_addons.add(addons.get(4).getId());
                            arr_selected_addons[4] = addons.get(4).getId(); // for api request
                            hashMap_selected_addons.put(finalUnique_id4 + addons.get(4).getId(), finalUnique_id4 + addons.get(4).getId());
                        }
                    } else {
                        iv_addon_5_radiobtn.setImageResource(R.drawable.ic_uncheck);

                        flag_selection[0] = 0;

                        if (arr_selected_addons.length > 4) {
                            arr_selected_addons[4] = "";
                            hashMap_selected_addons.remove(finalUnique_id4 + addons.get(4).getId());
                        }
                    }

                }
            });

            if (hashMap_selected_addons != null && hashMap_selected_addons.size() > 0) {
                Iterator iter = hashMap_selected_addons.keySet().iterator();
                String hashkey = "";

                while (iter.hasNext()) {
                    hashkey = (String) iter.next();

                    if (hashMap_selected_addons.get(hashkey) != null && hashMap_selected_addons.get(hashkey).equalsIgnoreCase(unique_id + addons.get(4).getId())) {
                        iv_addon_5_radiobtn.setImageResource(R.drawable.ic_check);

                    }
                }

            }

        }

        // Sixth slot, index 5, handled like the third.
        if (total_no_addons > 5) {

            ll_addon_6.setVisibility(View.VISIBLE);

            photo = "https://meals.example/media/addons/" + addons.get(5).getPhoto();

            if (AppHelper.isEmptyString(addons.get(5).getPhoto()))
                Picasso.get().load(R.drawable.placeholder).into(iv_addon_6);
            else
                Picasso.get().load(photo).transform(new BitmapTransform(500, 500)).into(iv_addon_6);

            if (AppHelper.isAr(ctx))
                tv_addon_6.setText(addons.get(5).getTitleAr());
            else
                tv_addon_6.setText(addons.get(5).getTitleEn());

            final int[] flag_selection = new int[1];
            flag_selection[0] = 0;

            final String finalUnique_id5 = unique_id;
            ll_addon_6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (flag_selection[0] == 0) {
                        flag_selection[0] = 1;
                        iv_addon_6_radiobtn.setImageResource(R.drawable.ic_check);

                        if (arr_selected_addons.length > 5) {
                            selected_addons.add(addons.get(5).getId());
                            arr_selected_addons[5] = addons.get(5).getId(); // for api request
                            hashMap_selected_addons.put(finalUnique_id5 + addons.get(5).getId(), finalUnique_id5 + addons.get(5).getId());
                        }

                    } else {
                        iv_addon_6_radiobtn.setImageResource(R.drawable.ic_uncheck);

                        flag_selection[0] = 0;

                        if (arr_selected_addons.length > 5) {
                            arr_selected_addons[5] = "";
                            hashMap_selected_addons.remove(finalUnique_id5 + addons.get(5).getId());
                        }
                    }

                }
            });

            if (hashMap_selected_addons != null && hashMap_selected_addons.size() > 0) {
                Iterator iter = hashMap_selected_addons.keySet().iterator();
                String hashkey = "";

                while (iter.hasNext()) {
                    hashkey = (String) iter.next();

                    if (hashMap_selected_addons.get(hashkey) != null && hashMap_selected_addons.get(hashkey).equalsIgnoreCase(unique_id + addons.get(5).getId())) {
                        iv_addon_6_radiobtn.setImageResource(R.drawable.ic_check);

                    }
                }

            }

        }

        Log.d("DEBUGAPI", "arr_selected_addons >>>" + String.valueOf(Arrays.asList(arr_selected_addons)));

        // Links the dialog's array into the card's record and the record into the row, so every
        // later tap is already reflected in arr_selected_meals without a separate store on Done.
        selected_meal[3] = arr_selected_addons;

        arr_selected_meals[meal_index] = selected_meal;

        // Done and close behave alike: both dismiss and restyle the item's addon control.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                foodaddon_dialog.dismiss();

                // Gray 'add on' with the plus icon when slots 0 to 5 are all empty by
                // AppHelper.isEmptyString, green 'added' with a tick otherwise; slots 6 and 7 are
                // never written.
                if (AppHelper.isEmptyString(arr_selected_addons[0]) && AppHelper.isEmptyString(arr_selected_addons[1]) && AppHelper.isEmptyString(arr_selected_addons[2]) && AppHelper.isEmptyString(arr_selected_addons[3]) && AppHelper.isEmptyString(arr_selected_addons[4]) && AppHelper.isEmptyString(arr_selected_addons[5])) {
                    ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));
                    Button btn_addon1 = ll_addon_widget.findViewById(R.id.btn_addon);
                    btn_addon1.setText(ctx.getResources().getString(R.string.add_on));
                    ImageView iv_addon1 = ll_addon_widget.findViewById(R.id.iv_addon);
                    iv_addon1.setImageResource(R.drawable.ic_plus2);
                } else {
                    ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
                    Button btn_addon1 = ll_addon_widget.findViewById(R.id.btn_addon);
                    btn_addon1.setText(ctx.getResources().getString(R.string.added));
                    ImageView iv_addon = ll_addon_widget.findViewById(R.id.iv_addon);
                    iv_addon.setImageResource(R.drawable.ic_select_tick);
                }

            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                foodaddon_dialog.dismiss();

                if (AppHelper.isEmptyString(arr_selected_addons[0]) && AppHelper.isEmptyString(arr_selected_addons[1]) && AppHelper.isEmptyString(arr_selected_addons[2]) && AppHelper.isEmptyString(arr_selected_addons[3]) && AppHelper.isEmptyString(arr_selected_addons[4]) && AppHelper.isEmptyString(arr_selected_addons[5])) {
                    ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.gray_rounded_button));
                    Button btn_addon1 = ll_addon_widget.findViewById(R.id.btn_addon);
                    btn_addon1.setText(ctx.getResources().getString(R.string.add_on));
                    ImageView iv_addon1 = ll_addon_widget.findViewById(R.id.iv_addon);
                    iv_addon1.setImageResource(R.drawable.ic_plus2);
                } else {
                    ll_addon_widget.setBackground(ctx.getResources().getDrawable(R.drawable.green_rounded_button));
                    Button btn_addon1 = ll_addon_widget.findViewById(R.id.btn_addon);
                    btn_addon1.setText(ctx.getResources().getString(R.string.added));
                    ImageView iv_addon = ll_addon_widget.findViewById(R.id.iv_addon);
                    iv_addon.setImageResource(R.drawable.ic_select_tick);
                }

            }
        });
    }

    /**
     * Picasso transformation that scales an image so its longer side equals the limit and the
     * other side keeps the aspect ratio; smaller images are enlarged the same way.
     */
    public class BitmapTransform implements Transformation {

        int maxWidth;
        int maxHeight;

        public BitmapTransform(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth, targetHeight;
            double aspectRatio;

            // Wider than tall scales by width, otherwise by height, so a square image takes the
            // second branch. With 500 limits: 1000x500 becomes 500x250, 400x800 becomes 250x500,
            // 100x100 becomes 500x500.
            if (source.getWidth() > source.getHeight()) {
                targetWidth = maxWidth;
                aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                targetHeight = (int) (targetWidth * aspectRatio);
            } else {
                targetHeight = maxHeight;
                aspectRatio = (double) source.getWidth() / (double) source.getHeight();
                targetWidth = (int) (targetHeight * aspectRatio);
            }

            // Scaled without filtering; the input is recycled only when a new bitmap was made, as
            // Picasso expects of transformations that return a different bitmap.
            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            if (result != source) {
                // Same bitmap is returned if sizes are the same
                source.recycle();
            }
            return result;
        }

        /**
         * Picasso uses this key to tell cached results of different transformations apart, so it
         * includes both limits, e.g. '500x500'.
         */
        @Override
        public String key() {
            return maxWidth + "x" + maxHeight;
        }
    }

    /**
     * Receives the rating screen's result under request code 100. rb_id and item_count must be the
     * values openSetRatingScreen put in the bundle: rb_id finds the card and its item list, and
     * item_count the item within that list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("DEBUGAPI", "onActivityResult TRIGGERED");

        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            context = data.getStringExtra("context");
            int item_count_pos = data.getIntExtra("item_count", 0);
            String item_rating = data.getStringExtra("new_rating");
            int rb_id = data.getIntExtra("rb_id", 0);

            // Updates the visible rating bar of the originating card.
            RatingBar rb_rating = hashMap_v_prev_selected_items_per_meal.get(rb_id).findViewById(R.id.rb_rating);
            rb_rating.setRating(AppHelper.ratingOf(item_rating));

            // Also stores the new rating on the item in the list the card was built from.
            hashMap_items_list_record.get(rb_id).get(item_count_pos).setRating(item_rating);

            Log.d("DEBUGAPI", "item_count >>>" + item_count_pos);
        }
    }


    /**
     * Opens the rating screen for one item through this fragment's manager. The bundle carries the
     * item's fields plus item_count and rb_id, which are expected back in the result.
     */
    private void openSetRatingScreen(MealCategoryItems item, String prefix_photo_item, int item_count, int cur_rb_id) {
        RateFood rateFood = new RateFood();

        Bundle bundle = new Bundle();

        bundle.putString("id", item.getId());
        bundle.putString("titleAr", item.getTitleAr());
        bundle.putString("titleEn", item.getTitleEn());
        bundle.putString("protien", item.getProtien());
        bundle.putString("fat", item.getFat());
        bundle.putString("carb", item.getCarb());
        bundle.putString("calories", item.getCalories());
        bundle.putString("prefix_photo_item", prefix_photo_item);
        bundle.putString("photo", item.getPhoto());
        bundle.putString("detailsAr", item.getDetailsAr());
        bundle.putString("detailsEn", item.getDetailsEn());
        bundle.putString("category_id", item.getCategory_id());
        bundle.putString("active", item.getActive());
        bundle.putString("rating", item.getRating());
        bundle.putInt("item_count", item_count);
        bundle.putInt("rb_id", cur_rb_id);

        rateFood.setArguments(bundle);

        // Makes this fragment's onActivityResult the receiver of the rating result under code 100.
        rateFood.setTargetFragment(PrevDayMeals.this, 100);

        // add keeps this fragment and its views under the rating screen, so the card looked up by
        // rb_id still exists when the result arrives; the back stack entry lets back return here.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Slide animations for entering and for popping back.
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        //add the new fragment with stack to addToBackStack
        transaction.add(R.id.content_container, rateFood).addToBackStack(rateFood.getClass().getName()).commit();
    }

    /**
     * Posts the selections in arr_selected_meals for day_id. Each row becomes an object with keys
     * male_id, category_id, item_id and addons inside the list keyed males; on status 200 it
     * reports a 'saveItem' result to the target fragment with request code 100 and pops the back
     * stack.
     */
    private void call_api_save_item_for_day() throws JSONException {

        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        String url_api = "https://meals.example/api/v1/user/saveItem";

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", this.api_token);
        jsonBody.put("day_id", this.day_id);


        org.json.JSONArray jsonSett = new org.json.JSONArray();
        JSONObject jsonObject2 = new JSONObject();

        // One entry per row, in meal order; org.json drops keys whose value is null, so a row
        // never written yields an object with only an empty addons list.
        for (int i = 0; i < arr_selected_meals.length; i++) {

            String tempLastSelectedMealID = (String) arr_selected_meals[i][0];
            String tempLastSelectedCategoryID = (String) arr_selected_meals[i][1];
            String tempLastSelectedItemID = (String) arr_selected_meals[i][2];
            String[] tempLastSelectedAddonsID = (String[]) arr_selected_meals[i][3];

            if(tempLastSelectedAddonsID!=null)
            {
                // Passes a String[] copy to AppHelper.removeNullValues, so whatever it changes
                // leaves the row's own eight-slot array untouched.
                tempLastSelectedAddonsID=AppHelper.removeNullValues(Arrays.copyOf(tempLastSelectedAddonsID, tempLastSelectedAddonsID.length, String[].class));
                Log.d("DEBUGAPI", "addons inside api call >>>" + String.valueOf(Arrays.asList(tempLastSelectedAddonsID)));
                Log.d("DEBUGAPI", "arr_selected_meals inside api call >>>" + Arrays.deepToString(arr_selected_meals));
            }

            JSONObject meals = new JSONObject();
            meals.put("male_id", tempLastSelectedMealID);
            meals.put("category_id", tempLastSelectedCategoryID);
            meals.put("item_id", tempLastSelectedItemID);

            if (tempLastSelectedAddonsID != null) {

                meals.put("addons", new org.json.JSONArray(Arrays.asList(tempLastSelectedAddonsID)));
            } else {
                meals.put("addons", new org.json.JSONArray());
            }

            jsonSett.put(meals);

        }

        jsonBody.put("males", jsonSett);

        Log.d("DEBUGAPI", "males >>>" + jsonSett.toString());

        final String requestBody = jsonBody.toString();

        // Sent as POST with the JSON body built above.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url_api, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.hide();

                Log.d("DEBUGAPI", "Save Item For Day API >>> " + response);

                JSONObject jsonObject = null;
                String message = "";

                try {
                    jsonObject = new JSONObject(response);
                    message = jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // On status 200 the toast shows a local string in Arabic and the server
                    // message otherwise; any other status shows the server message.
                    if (jsonObject != null && jsonObject.getInt("status") == 200) {

                        if (AppHelper.isAr(ctx))
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.meals_selected_successfully), Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                        //return result to target fragment
                        Intent intentToMealScreenFromSave = new Intent(ctx, MealsCalendarSelection.class);
                        intentToMealScreenFromSave.putExtra("context", "saveItem");
                        intentToMealScreenFromSave.putExtra("day", day);
                        intentToMealScreenFromSave.putExtra("day_id", day_id);

                        // Hands the result straight to the target fragment with request code 100,
                        // RESULT_OK and the day and day_id, then leaves this screen.
                        getTargetFragment().onActivityResult(100, Activity.RESULT_OK, intentToMealScreenFromSave);

                        //pop prev fragment
                        getFragmentManager().popBackStack();
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            // Errors are only logged here.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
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

        //disable caching
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

}

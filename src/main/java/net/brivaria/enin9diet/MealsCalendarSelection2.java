/*
 * Shows the user's plan days from the server on a month calendar and routes taps on it.
 * onCreateView calls initViews, which works out today, blocks the next two days and starts
 * call_api_getUserDays. That request runs asynchronously. Its response selects and decorates each
 * plan day, limits the calendar range, and fills arr_selected_dates and the two maps keyed by
 * unpadded "d/M/yyyy" strings. onDateSelected reads that state: a blocked day opens a notice, a
 * plan day opens DayMeals, and any other day is deselected. onActivityResult and the random-food
 * request later update the same maps and decorators.
 */
package net.brivaria.enin9diet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.io.UnsupportedEncodingException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own date and month listener; initViews registers this instance for both on
 * the calendar.
 */
public class MealsCalendarSelection2 extends Fragment implements OnDateSelectedListener, OnMonthChangedListener {

    String title, language;
    View rootView;
    Button btn_choose_random_food, btn_save;
    MaterialCalendarView mcv_meals_calendar;
    TextView tv_content,tv_next_month,toolbarTextView;
    /**
     * arr_out_of_selection_dates holds the two days after today and arr_selected_dates holds the
     * server's plan days, both as "d/M/yyyy". arr_selected_dates_updated is rebuilt by
     * getSelectedDates as "yyyy-M-d".
     */
    List<String> arr_out_of_selection_dates,arr_selected_dates,arr_selected_dates_updated;
    Dialog dialog_date_selection_notice;
    /**
     * curMonth and coming_month are 1-based months. onMonthChanged overwrites curMonth with the
     * displayed month, so after paging it no longer holds today's month.
     */
    int packageDaysCount,starting_month,coming_month,curYear,curDay,curMonth;
    String context,content,json_url;
    String str_calc_date="";
    Calendar sys_calendar_obj;
    FragmentManager fragmentManager;
    FrameLayout fl_back,fl_drawer;
    String arr_days[];
    ArrayList<CalendarDay> dates;
    String curDate="";
    String curDateFormat="";
    String api_token="";
    private static final String API_TOKEN = "API_TOKEN";
    Context ctx;
    ProgressDialog pd;
    SimpleDateFormat sdf1;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Maps a "d/M/yyyy" key without zero padding to the server's day id. For day 5 of month 3, the
     * key is "5/3/" followed by the year.
     */
    HashMap<String, String> hashMap_date_by_day_id = new HashMap<String, String>();
    /**
     * Same keys as the id map, holding the isMealSelected string. The decorator code treats "0" as
     * not selected, and onActivityResult writes "1" once a day is saved.
     */
    HashMap<String, String> hashMap_saved_status = new HashMap<String, String>();

    /**
     * onResume returns early for a hidden page, so a page that becomes visible while already
     * resumed reruns it here to perform the back/drawer swap.
     */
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
        // Only the page the user sees swaps the host's toolbar frames, so hidden pages leave them
        // as they are.
        if(!getUserVisibleHint()) {
            return;
        }
        // Both frames belong to the host activity rather than rootView, so they are looked up
        // there on every visible resume.
        fl_back = (FrameLayout) getActivity().findViewById(R.id.fl_back);
        fl_drawer = (FrameLayout) getActivity().findViewById(R.id.fl_drawer);

        fl_back.setVisibility(View.VISIBLE);
        fl_drawer.setVisibility(View.GONE);
        AppHelper.flipIcon(ctx, fl_back);
    }

    /**
     * Undoes the swap made in onResume. fl_back is assigned only in a visible onResume, so this
     * does nothing when that has not run.
     */
    @Override
    public void onPause() {
        super.onPause();
        // A page paused without ever being visible never took the views in onResume.
        if (fl_back == null) {
            return;
        }
        fl_back.setVisibility(View.GONE);
        fl_drawer.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.meals_calendar_selection_screen, container, false);   
        // ctx is the host activity, used later for strings, the shared preferences and the notice
        // dialog.
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
        // Falls back to null when the key was never stored. Both requests send this value as it
        // stands.
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();

        // onDateSelected uses this manager to add the DayMeals fragment.
        fragmentManager = getFragmentManager();

        // rootView must already be inflated here, because initViews finds its widgets through it
        // and also starts the first network load.
        initViews();

        // The toolbar title lives in the host activity, so the host must be an AppCompatActivity
        // for this cast.
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.meals_calendar));

        return rootView;
    }

    /**
     * Binds the widgets and computes today. It fills the two blocked dates, starts the user-days
     * request, then wires the calendar listeners and the random-food button.
     */
    private void initViews() {
        btn_choose_random_food = (Button) rootView.findViewById(R.id.btn_choose_random_food);
        btn_save = (Button) rootView.findViewById(R.id.btn_save);
        mcv_meals_calendar = (MaterialCalendarView) rootView.findViewById(R.id.mcv_meals_calendar);
        tv_next_month = (TextView) rootView.findViewById(R.id.tv_next_month);

        arr_out_of_selection_dates = new ArrayList<String>();
        arr_selected_dates = new ArrayList<String>();
        arr_selected_dates_updated = new ArrayList<String>();
        dates = new ArrayList<>();
        sys_calendar_obj = Calendar.getInstance(Locale.ENGLISH);



        //get current date
        Calendar sys_calendar_temp = Calendar.getInstance(Locale.ENGLISH);
        curYear = sys_calendar_temp.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added to make curMonth run from 1 to 12, matching the
        // months used with CalendarDay.
        curMonth = sys_calendar_temp.get(Calendar.MONTH) + 1;
        starting_month = curMonth;
        curDay = sys_calendar_temp.get(Calendar.DATE);

        // The parts are joined with no separators, so single-digit months and days are not padded.
        curDate = String.valueOf(curYear) + curMonth + curDay;
        // Unpadded "d/M/yyyy", the same shape as the map keys. openAlertBox puts it in place of
        // "xxx".
        curDateFormat = curDay + "/" + curMonth + "/" + curYear;

        // Can reach 13 in December. getMonth maps 13 to January, shown with the following year.
        coming_month = curMonth + 1;
        tv_next_month.setText(getMonth(coming_month) + " " + (coming_month == 13 ? curYear + 1 : curYear));

        Log.d("DEBUGAPI", "curDateFormat >>>" + curDateFormat);

        // Formatting today and parsing it back drops the time of day, so the calendar sits at
        // midnight before days are added. If parsing fails, the calendar keeps the current time.
        String cur_date = curYear + "-" + curMonth + "-" + curDay;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);

        sys_calendar_obj = Calendar.getInstance(Locale.ENGLISH);
        try {
            sys_calendar_obj.setTime(format.parse(cur_date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //the next two days cannot be selected
        sdf1 = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH);
        // Runs twice, adding one day each pass, which gives today+1 and then today+2. Calendar.add
        // rolls past month and year ends, so the last day of a month is followed by day 1 of the
        // next.
        for (int i = 0; i <= 1; i++) {
            sys_calendar_obj.add(Calendar.DATE, 1);
            str_calc_date = sdf1.format(sys_calendar_obj.getTime());
            // The "d/M/yyyy" format must match the key built in onDateSelected, or the blocked
            // check there never matches.
            arr_out_of_selection_dates.add(str_calc_date);
            Log.d("DEBUGAPI", "str_calc_date >>>" + str_calc_date);
        }

        Log.d("DEBUGAPI", "outOfSelectionListString >>>" + TextUtils.join(", ", arr_out_of_selection_dates));

        //pull data from server
        try {
            // The request is asynchronous, so arr_selected_dates and both maps stay empty until
            // its response arrives. A tap before then can still hit the blocked dates, but any
            // other day is deselected.
            call_api_getUserDays();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextUtils.join(", ", arr_selected_dates);

        mcv_meals_calendar.setOnDateChangedListener(this);
        mcv_meals_calendar.setOnMonthChangedListener(this);

        btn_choose_random_food.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    call_api_choose_random_food();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Shows a spinner and POSTs the token as a JSON body. On status 200 it shows a toast, then
     * adds decorators and refreshes both maps from the returned user_days. Unlike
     * call_api_getUserDays, it leaves the selection, the date range and arr_selected_dates
     * unchanged.
     */
    private void call_api_choose_random_food() throws JSONException {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        json_url = "https://diet-service.example/api/v1/user/chooseRandomFood";

        //passing variables to JSONObject
        final JSONObject data_object = new JSONObject();
        data_object.put("api_token",api_token);

        // The body is serialized once here and captured by getBody below.
        final String requestBody = data_object.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, json_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String r) {
                //remove the loading bar spinner
                pd.hide();
                Log.d("DEBUGAPI","Choose Random Food API >>> "+r);

                String message = "";

                JSONObject j = null;
                try {
                    // If the text is not JSON, j stays null. If it parses but has no "message", j
                    // is set and message stays empty.
                    j = new JSONObject(r);
                    message = j.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparseable response shows the request_failed toast and stops, so no fields
                // of j are read.
                if (j == null) {
                    Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // A missing or non-numeric "status" throws here and is caught at the outer
                    // handler, so no toast appears.
                    if (j.getInt("status") == 200) {

                        // When AppHelper.isAr(ctx) is true, the toast uses the rate_food_success
                        // string; otherwise it shows the server's message.
                        if (AppHelper.isAr(ctx)) {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.rate_food_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }

                        JSONObject jobjUserDays = null;
                        JSONArray userDays = null;

                        try {
                            if (j != null) {
                                jobjUserDays = j.getJSONObject("data");
                                userDays = jobjUserDays.getJSONArray("user_days");

                                for (int i = 0; i < userDays.length(); i++) {
                                    JSONObject userDayObj = userDays.getJSONObject(i);
                                    String id = userDayObj.getString("id");
                                    String date = userDayObj.getString("date");
                                    String freeze = userDayObj.getString("freeze");
                                    String isMealSelected = userDayObj.getString("isMealSelected");

                                    // The server date is split on "-" in year-month-day order, and
                                    // parseInt drops leading zeros. A month of "03" and day of
                                    // "05" become 3 and 5, giving the key "5/3/" plus the year,
                                    // which matches the unpadded keys built from calendar taps.
                                    int year = Integer.parseInt(date.split("-")[0]);
                                    int month = Integer.parseInt(date.split("-")[1]);
                                    int day = Integer.parseInt(date.split("-")[2]);

                                    // Only the exact string "0" gets the not-selected decorator;
                                    // every other value, including empty, gets the selected one.
                                    if (isMealSelected.equalsIgnoreCase("0")) {
                                        mcv_meals_calendar.addDecorators(new MealNotSelectedDecorator(getActivity(), CalendarDay.from(year, month, day)));
                                    } else {
                                        mcv_meals_calendar.addDecorators(new MealSelectedDecorator(getActivity(), CalendarDay.from(year, month, day)));
                                    }

                                    String fullDate = day + "/" + month + "/" + year;
                                    // put replaces any value already stored under the key, so a
                                    // returned day refreshes its id and its saved status.
                                    hashMap_date_by_day_id.put(fullDate, id);
                                    hashMap_saved_status.put(fullDate, isMealSelected);
                                }

                            } else {
                                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();

                                //end the activity if we did not get any reply from the server
                                getActivity().finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A parsed response whose status is not 200 shows the server's message and
                        // applies nothing.
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, only a log line is written here.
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

        // Caching is turned off so each button press reaches the server and gets the current days.
        stringRequest.setShouldCache(false);
        // Volley delivers the listener callbacks on the main thread, so they can update the
        // calendar and show toasts directly.
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Builds a new notice dialog on each call. The layout text has two placeholders: "xxx" becomes
     * today and "fff" becomes the second blocked day. It needs arr_out_of_selection_dates to hold
     * two entries, which initViews guarantees.
     */
    private void openAlertBox() {

        //displaying date selection notice
        dialog_date_selection_notice	= new Dialog(ctx);
        dialog_date_selection_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_date_selection_notice.setContentView(R.layout.dialog_date_selection_notice);
        dialog_date_selection_notice.setCancelable(true);
        // A transparent window background shows only what the dialog layout itself draws.
        dialog_date_selection_notice.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_date_selection_notice.show();

        Button btn_done = (Button) dialog_date_selection_notice.findViewById(R.id.btn_done);
        TextView tv_instruction = (TextView) dialog_date_selection_notice.findViewById(R.id.tv_instruction);

        String instruction = tv_instruction.getText().toString();
        instruction = instruction.replace("xxx",curDateFormat);
        // Index 1 is today+2, the last day that cannot be chosen.
        instruction = instruction.replace("fff",arr_out_of_selection_dates.get(1));
        tv_instruction.setText(instruction);

        btn_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_date_selection_notice.dismiss();
            }
        });
    }

    /**
     * The blocked check comes first, so a plan day that falls on today+1 or today+2 shows the
     * notice instead of opening its meals. The `selected` flag is not read, so a tap that selects
     * and a tap that deselects take the same path.
     */
    @Override
    public void onDateSelected( @NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        int checked_year = date.getYear();
        int checked_month = date.getMonth();
        int checked_day = date.getDay();

        // This "yyyy-M-d" form is passed to DayMeals as "day". onActivityResult splits the
        // returned day on "-" in the same order.
        String cur_selected_date = date.getYear() + "-" + date.getMonth() + "-" + date.getDay();
        // Built the same way as the keys in initViews and in both responses, so lookups match
        // without zero padding.
        String cur_selected_date_fullformat = date.getDay() + "/" + date.getMonth() + "/" + date.getYear();
        // Null for any day the server did not send.
        String day_id = hashMap_date_by_day_id.get(cur_selected_date_fullformat);

        Log.d("DEBUGAPI", "cur_selected_date >>> "+cur_selected_date);
        Log.d("DEBUGAPI", "day_id >>> "+day_id);
        Log.d("DEBUGAPI", "selected >>> "+selected);
        Log.d("DEBUGAPI", "arr_selected_dates >>> "+ Arrays.asList(arr_selected_dates));

        if(arr_out_of_selection_dates.contains(cur_selected_date_fullformat)) {
            openAlertBox();
        }
        else if(arr_selected_dates.contains(cur_selected_date_fullformat)) {
            //launching food selection per day screen

            final DayMeals dayMeals = new DayMeals();
            Bundle bundle = new Bundle();
            bundle.putString("day", cur_selected_date);
            bundle.putString("day_id", hashMap_date_by_day_id.get(cur_selected_date_fullformat));
            // Passes the stored isMealSelected string, which is null if the day was never loaded.
            bundle.putString("isMealSelected", hashMap_saved_status.get(cur_selected_date_fullformat));
            dayMeals.setArguments(bundle);

            //declaring animation transition on frament changes
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The request code set here is the one onActivityResult checks before marking the day
            // saved.
            dayMeals.setTargetFragment(this, 100);
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            // add keeps this fragment alive underneath, so its maps and calendar state are still
            // there when the back stack pops.
            ft.add(R.id.content_container, dayMeals).addToBackStack(dayMeals.getClass().getName()).commit();
        }
        else {
            //deselect dates that are not user days
            mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);
        }
    }

    /**
     * Takes a 1-based month. 13 is the December case from initViews and returns "January". Other
     * values index the default-locale month names at month-1, so 3 reads index 2. Values outside 1
     * to 13 go past the array and throw.
     */
    public String getMonth(int month) {
        if (month == 13) return "January";
        return new DateFormatSymbols().getMonths()[month-1];
    }

    /**
     * Rebuilds arr_selected_dates_updated and arr_days as "yyyy-M-d" strings from whatever the
     * calendar currently has selected, then returns that list. The local dates hides the field of
     * the same name.
     */
    public List<CalendarDay> getSelectedDates() {

        arr_selected_dates_updated.clear();
        List<CalendarDay> dates = mcv_meals_calendar.getSelectedDates();

        // The array is sized to the selection, so it is empty when nothing is selected.
        arr_days = new String[dates.size()];

        if (!dates.isEmpty()) {
            for(int i = 0; i<dates.size(); i++){


                arr_selected_dates_updated.add(dates.get(i).getYear() + "-" + dates.get(i).getMonth() + "-" + dates.get(i).getDay());

                arr_days[i] = dates.get(i).getYear() + "-" + dates.get(i).getMonth() + "-" + dates.get(i).getDay();
            }
        }
        return dates;
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

        // CalendarDay months are 1-12 here, so 12 (December) wraps to 1 of the following year.
        curMonth = date.getMonth();
        // For month 12 the label wraps to 1; otherwise it shows the month after the one displayed,
        // so month 5 gives 6.
        if(curMonth <= 11){
            coming_month = date.getMonth()+1;
        }
        else {
            coming_month = 1;
        }


        // The year is raised only when the label wraps to January, so December's page shows
        // January of the year after.
        tv_next_month.setText(getMonth(coming_month) + " " + (coming_month == 1 ? date.getYear() + 1 : date.getYear()));
    }


    /**
     * Loads the plan days. Every day in the list is selected and decorated, and the calendar range
     * is limited to the first through the last day.
     */
    private void call_api_getUserDays() throws JSONException {
        // The token travels in the query string of this GET.
        json_url = "https://diet-service.example/api/v1/user/getUserDays?api_token="+api_token;

        //passing variables to JSONObject
        final JSONObject data_object = new JSONObject();
        data_object.put("api_token",api_token);

        final String requestBody = data_object.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, json_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String r) {

                Log.d("DEBUGAPI","Get User Days API >>> "+r);

                JSONObject j = null;
                try {
                    j = new JSONObject(r);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stays null when the body did not parse or had no "data" object; the check
                // further down then closes the activity.
                JSONObject jobjUserDays = null;
                JSONArray userDays = null;

                try {
                    // A parsed body without "data" throws, gets caught, and leaves jobjUserDays
                    // null.
                    if (j != null){
                        jobjUserDays = j.getJSONObject("data");
                    }
                    else {
                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();

                        //end the activity if we did not get any reply from the server
                        getActivity().finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(jobjUserDays != null)
                {
                    try {
                        // A missing array or a bad entry throws out of the loop. Entries before it
                        // are already applied, and getSelectedDates is skipped.
                        userDays = jobjUserDays.getJSONArray("user_days");

                        // The range comes from position, not comparison: index 0 sets the minimum
                        // and the last index sets the maximum. The range is first-to-last only if
                        // the server sends the days in order.
                        for(int i = 0; i < userDays.length(); i++){
                            JSONObject userDayObj = userDays.getJSONObject(i);
                            String id = userDayObj.getString("id");
                            String date = userDayObj.getString("date");
                            String freeze = userDayObj.getString("freeze");
                            String isMealSelected = userDayObj.getString("isMealSelected");

                            int year = Integer.parseInt(date.split("-")[0]);
                            int month = Integer.parseInt(date.split("-")[1]);
                            int day = Integer.parseInt(date.split("-")[2]);

                            if(isMealSelected.equalsIgnoreCase("0")) {
                                mcv_meals_calendar.addDecorators(new MealNotSelectedDecorator(getActivity(), CalendarDay.from(year, month, day)));
                            }
                            else {
                                mcv_meals_calendar.addDecorators(new MealSelectedDecorator(getActivity(), CalendarDay.from(year, month, day)));
                            }

                            // The first entry becomes the earliest date the calendar lets the user
                            // page back to, and the view is fixed to month mode in the same state
                            // edit.
                            if(i == 0) {
                                //make the user only able to preview this day and beyond it.
                                mcv_meals_calendar.state().edit()
                                        .setMinimumDate(CalendarDay.from(year, month, day))
                                        .setCalendarDisplayMode(CalendarMode.MONTHS)
                                        .commit();
                            }

                            String fullDate = day + "/" + month + "/" + year;
                            hashMap_date_by_day_id.put(fullDate,id);
                            hashMap_saved_status.put(fullDate,isMealSelected);

                            // The last day sets the maximum date.
                            if(i == userDays.length() - 1)
                            {
                                //get the most advanced date
                                mcv_meals_calendar.state().edit()
                                        .setMaximumDate(CalendarDay.from(year, month, day))
                                        .commit();
                            }

                            // Every plan day is marked selected, and arr_selected_dates records it
                            // so onDateSelected opens DayMeals for it.
                            mcv_meals_calendar.setDateSelected(CalendarDay.from(year,month,day),true);

                            arr_selected_dates.add(fullDate);

                            // The last day replaces the today+2 value that initViews left in
                            // sys_calendar_obj, and parsing "yyyy-M-d" sets it at midnight.
                            if(i == userDays.length()-1){
                                //store the latest date from the server response
                                String date_str = year + "-" + month + "-" + day;
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
                                try {
                                    sys_calendar_obj.setTime(formatter.parse(date_str));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                        // The returned list is not used here; the call refreshes
                        // arr_selected_dates_updated and arr_days from the new selection.
                        getSelectedDates();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // No usable data, whether unparseable or missing "data", ends the host
                    // activity after the toast.
                    Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }

            }
        }, new Response.ErrorListener(){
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

        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Reached through the target fragment set in onDateSelected. Only RESULT_OK together with the
     * matching request code is handled. It needs an Intent whose "day" extra is "yyyy-M-d"; day_id
     * and context are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DEBUGAPI","onActivityResult TRIGGERED");

        if (resultCode == Activity.RESULT_OK && requestCode == 100) {

            context = data.getStringExtra("context");
            String day;
            String day_id;

            day = data.getStringExtra("day");
            day_id = data.getStringExtra("day_id");
            int year = Integer.parseInt(day.split("-")[0]);
            int month = Integer.parseInt(day.split("-")[1]);
            int day_ = Integer.parseInt(day.split("-")[2]);

            // Rebuilt in the same unpadded "d/M/yyyy" form so it hits the same key that the
            // responses stored.
            String fullDate = day_ + "/" + month + "/" + year;
            hashMap_saved_status.put(fullDate,"1");

            // Marks the day as saved on the calendar right away, without reloading the days from
            // the server.
            mcv_meals_calendar.addDecorators(new MealSelectedDecorator(getActivity(), CalendarDay.from(year, month, day_)));

            Log.d("DEBUGAPI","context >>>" + context);
            Log.d("DEBUGAPI","day >>>" + day);
            Log.d("DEBUGAPI","day_id >>>" + day_id);
        }
    }

}

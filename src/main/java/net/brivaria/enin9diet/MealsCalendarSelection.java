/*
 * Shows the user's plan days on a month calendar and sends a tapped day to a meals screen.
 * onCreateView reads the stored API token and optional package arguments. initViews then works out
 * today, the next-month label and the two days after today, and loads the user's days from
 * getUserDays when no screen_context was passed. Each loaded day is decorated by whether a meal is
 * chosen, selected on the calendar and recorded in two maps keyed by unpadded "d/M/yyyy" text,
 * which onDateSelected and onActivityResult read later. onDateSelected opens PrevDayMeals or
 * DayMeals with this fragment as target under request code 100, and onActivityResult marks the
 * returned day as saved.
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
import android.widget.RelativeLayout;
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
 * The fragment is its own listener, so calendar taps and month changes arrive in onDateSelected
 * and onMonthChanged below.
 */
public class MealsCalendarSelection extends Fragment implements OnDateSelectedListener, OnMonthChangedListener {
  Button btn_save, btn_choose_random_food;
  /**
   * coming_month is the month named in tv_next_month, one past today's month or the displayed
   * month; starting_month keeps the month this screen opened in.
   */
  int starting_month, coming_month;
  /**
   * Out-of-selection and selected dates are "d/M/yyyy" text to match the map keys, while the
   * updated list holds "yyyy-M-d" text rebuilt by getSelectedDates.
   */
  List<String> arr_out_of_selection_dates, arr_selected_dates, arr_selected_dates_updated;
  SimpleDateFormat sdf1;
  String arr_days[];
  SharedPreferences.Editor editor;
  SharedPreferences sharedPrefs;
  TextView tv_next_month, toolbarTextView, tv_content, tv_package_name;
  MaterialCalendarView mcv_meals_calendar;
  ProgressDialog pd;
  Dialog dialog_date_selection_notice;
  RelativeLayout rl_bottombar;
  int curYear, curMonth, curDay;
  ArrayList<CalendarDay> dates;
  Context ctx;
  /**
   * Starts at today and is moved two days forward by initViews, then reset to the last loaded day
   * by call_api_getUserDays.
   */
  Calendar sys_calendar_obj;
  View v;
  /**
   * str_start_date is today as unpadded "yyyy-M-d", the same form onDateSelected builds, so the
   * two can be compared as text.
   */
  String curDate = "", curDateFormat = "", str_calc_date = "", str_start_date, content, title, context, language, json_url;
  private static final String API_TOKEN = "API_TOKEN";
  String api_token = "";
  /**
   * Maps an unpadded "d/M/yyyy" day to the server's day id; both API responses fill it, and it is
   * read when a day screen is opened.
   */
  HashMap<String, String> hashMap_date_by_day_id = new HashMap<String, String>();
  /**
   * Same keys, holding the server's isMealSelected text; "0" gets the not-selected marker, and
   * onActivityResult writes "1".
   */
  HashMap<String, String> hashMap_saved_status = new HashMap<String, String>();
  int packageDaysCount;
  FrameLayout fl_back, fl_drawer, fl_home;
  FragmentManager fragmentManager;
  /**
   * An empty screen_context means the user's own calendar, loaded from the server; any other value
   * hides the bottom bar and shows the package title. A non-empty package_id likewise switches day
   * taps to package mode in onDateSelected.
   */
  String screen_context = "";
  String package_id = "";
  String package_title = "";

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // A paged fragment can be resumed before it is shown, so onResume is run again once it becomes
    // visible, which applies the toolbar buttons at that point.
    if (isVisibleToUser && isResumed()) {
      onResume();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only the visible page takes over the toolbar; a resumed but hidden neighbour leaves it
    // alone.
    if (!getUserVisibleHint()) {
      return;
    }

    fl_back = (FrameLayout) getActivity().findViewById(R.id.fl_back);
    fl_drawer = (FrameLayout) getActivity().findViewById(R.id.fl_drawer);
    fl_home = (FrameLayout) getActivity().findViewById(R.id.fl_home);
    // Back and home replace the drawer button while this screen is showing; onPause swaps them
    // back.
    fl_back.setVisibility(View.VISIBLE);
    fl_home.setVisibility(View.VISIBLE);
    fl_drawer.setVisibility(View.GONE);
    AppHelper.flipIcon(ctx, fl_back);
  }

  @Override
  public void onPause() {
    super.onPause();
    // A page paused without ever being visible never took the views in onResume.
    if (fl_back == null) {
      return;
    }
    fl_back.setVisibility(View.GONE);
    fl_home.setVisibility(View.GONE);
    fl_drawer.setVisibility(View.VISIBLE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    v = inflater.inflate(R.layout.meals_calendar_selection_screen, container, false);
    ctx = getActivity();
    sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
    // Null when nothing is stored under API_TOKEN; the value is sent as is in both requests.
    api_token = sharedPrefs.getString(API_TOKEN, null);
    editor = sharedPrefs.edit();
    // Used for the day screens and the Success screen, which are added on top of content_container
    // with a back stack entry.
    fragmentManager = getFragmentManager();

    // Arguments are optional; without them all three strings keep their empty defaults, which
    // selects the user-calendar mode.
    if (getArguments() != null) {
      screen_context = getArguments().getString("screen_context");
      package_id = getArguments().getString("package_id");
      package_title = getArguments().getString("package_title") + "";

      Log.d("DEBUGAPI", "package_id  >>> " + package_id);
    }

    // initViews reads screen_context to decide whether to load days, so the arguments must be read
    // before it runs.
    initViews();
    toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
    toolbarTextView.setText(ctx.getString(R.string.meals_calendar));

    return v;
  }

  /**
   * Reads today's date, fills the out-of-selection list and next-month label, then either loads
   * the user's days or switches to package display, and finally hooks up the calendar and button
   * listeners.
   */
  private void initViews() {
    rl_bottombar = (RelativeLayout) v.findViewById(R.id.rl_bottombar);
    tv_package_name = (TextView) v.findViewById(R.id.tv_package_name);
    btn_choose_random_food = (Button) v.findViewById(R.id.btn_choose_random_food);
    btn_save = (Button) v.findViewById(R.id.btn_save);
    mcv_meals_calendar = (MaterialCalendarView) v.findViewById(R.id.mcv_meals_calendar);
    tv_next_month = (TextView) v.findViewById(R.id.tv_next_month);

    // New lists on each view build, so a recreated view keeps no days from before.
    arr_out_of_selection_dates = new ArrayList<String>();
    arr_selected_dates = new ArrayList<String>();
    arr_selected_dates_updated = new ArrayList<String>();
    dates = new ArrayList<CalendarDay>();

    sys_calendar_obj = Calendar.getInstance(Locale.ENGLISH);
    Calendar calStart = Calendar.getInstance(Locale.ENGLISH);
    curYear = calStart.get(Calendar.YEAR);
    curMonth = calStart.get(Calendar.MONTH) + 1; // Starts from 0, not 1
    starting_month = curMonth;
    curDay = calStart.get(Calendar.DAY_OF_MONTH);

    curDate = String.valueOf(curYear) + String.valueOf(curMonth) + String.valueOf(curDay);
    // Today as unpadded day/month/year, so day 5 of month 3 starts "5/3/"; openAlertBox puts this
    // text into the notice.
    curDateFormat = String.valueOf(curDay) + "/" + String.valueOf(curMonth) + "/" + String.valueOf(curYear);

    // In December this is 13, which getMonth turns into January of the following year.
    coming_month = curMonth + 1;
    tv_next_month.setText(getMonth(coming_month) + " " + (coming_month == 13 ? curYear + 1 : curYear));
    Log.d("DEBUGAPI", "curDateFormat >>>" + curDateFormat);

    // Built and then parsed back below, which puts sys_calendar_obj at midnight of today before
    // the two-day loop.
    str_start_date = String.valueOf(curYear) + "-" + String.valueOf(curMonth) + "-" + String.valueOf(curDay);
    Log.d("DEBUGAPI", "str_start_date >>>" + str_start_date);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
    sys_calendar_obj = Calendar.getInstance(Locale.ENGLISH);
    try {
      sys_calendar_obj.setTime(dateFormat.parse(str_start_date));
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // The same unpadded d/M/yyyy form as the map keys, so list entries and keys match as text.
    sdf1 = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH);

    // Runs twice, one day each step: from the 30th of a 31-day month it adds the 31st and then the
    // 1st of the next month, leaving sys_calendar_obj on that second day.
    for (int i = 0; i <= 1; i++) {
      sys_calendar_obj.add(Calendar.DATE, 1);
      str_calc_date = sdf1.format(sys_calendar_obj.getTime());
      arr_out_of_selection_dates.add(str_calc_date);
      Log.d("DEBUGAPI", "str_calc_date >>>" + str_calc_date);
    }

    String outOfSelectionListString = TextUtils.join(", ", arr_out_of_selection_dates);
    Log.d("DEBUGAPI", "outOfSelectionListString >>>" + outOfSelectionListString);

    // Only the user's own calendar is loaded; package mode shows the calendar with no loaded days,
    // the package name and no bottom bar.
    if (AppHelper.isEmptyString(screen_context)) {
      //CALL API TO GET USER DAYS DATA
      try {
        call_api_getUserDays();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else {
      rl_bottombar.setVisibility(View.GONE);
      tv_package_name.setText(package_title);
      tv_package_name.setVisibility(View.VISIBLE);
    }

    String listString = TextUtils.join(", ", arr_selected_dates);

    mcv_meals_calendar.setOnDateChangedListener(this);
    mcv_meals_calendar.setOnMonthChangedListener(this);

    // The random-food request carries only the token, so it does not depend on any tapped day.
    btn_choose_random_food.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          call_api_choose_random_food();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Posts the token as a JSON body and shows a cancelable spinner. On status 200 it redraws the
   * day markers and map entries from the returned days, then adds the Success screen over the
   * calendar.
   */
  private void call_api_choose_random_food() throws JSONException {
    pd = new ProgressDialog(getActivity());
    pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    pd.setMessage(ctx.getString(R.string.processing_wait));
    pd.setIndeterminate(true);
    pd.setCancelable(true);
    pd.show();

    JSONObject jsonBody = new JSONObject();
    jsonBody.put("api_token", api_token);
    final String requestBody = jsonBody.toString();

    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://diet-app.example/api/v1/user/chooseRandomFood", new com.android.volley.Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        pd.hide();
        Log.d("DEBUGAPI", "Choose Random Food API >>> " + response);
        JSONObject jsonObject = null;

        JSONObject jsonObjectUserDays = null;
        String message = "";

        // A body that parses but has no message still leaves jsonObject set; message then stays
        // empty and the status check below decides.
        try {
          jsonObject = new JSONObject(response);
          message = jsonObject.getString("message");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Only text that is not JSON at all reaches this toast.
        if (jsonObject == null) {
          Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
          return;
        }

        try {
          if (jsonObject.getInt("status") == 200) {
            // When AppHelper.isAr is true, a local string is shown in place of the server's
            // message.
            if (AppHelper.isAr(ctx)) {
              Toast.makeText(getActivity(), ctx.getResources().getString(R.string.rate_food_success), Toast.LENGTH_LONG).show();

            } else {
              Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            try {
              if (jsonObject != null) {
                jsonObjectUserDays = jsonObject.getJSONObject("data");

                JSONArray jsonArray = jsonObjectUserDays.getJSONArray("user_days");

                // Same per-day handling as the getUserDays response, except that the minimum,
                // maximum and selected dates are left unchanged here.
                for (int i = 0; i < jsonArray.length(); i++) {
                  JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                  String id = jsonObject1.getString("id"), cur_date_str = jsonObject1.getString("date"), freeze = jsonObject1.getString("freeze"), isMealSelected = jsonObject1.getString("isMealSelected");
                  // Server dates are split on "-" and parsed as numbers, so leading zeros drop and
                  // the rebuilt key matches the unpadded form.
                  String date[] = cur_date_str.split("-");

                  int cur_year = Integer.parseInt(date[0]);
                  int cur_month_id = Integer.parseInt(date[1]);
                  int cur_day = Integer.parseInt(date[2]);

                  if (isMealSelected.equalsIgnoreCase("0")) {
                    mcv_meals_calendar.addDecorators(new MealNotSelectedDecorator(getActivity(), CalendarDay.from(cur_year, cur_month_id, cur_day)));
                  } else {
                    mcv_meals_calendar.addDecorators(new MealSelectedDecorator(getActivity(), CalendarDay.from(cur_year, cur_month_id, cur_day)));
                  }
                  String full_date_str = cur_day + "/" + cur_month_id + "/" + cur_year;
                  hashMap_date_by_day_id.put(full_date_str, id);
                  hashMap_saved_status.put(full_date_str, isMealSelected);
                }

                //SHOW THE Success FRAGMENT
                Success success_frag = new Success();
                FragmentTransaction ft_success_frag = fragmentManager.beginTransaction();
                ft_success_frag.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                ft_success_frag.add(R.id.content_container, success_frag).addToBackStack(null).commit();

              } else {
                Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                getActivity().finish();
              }
            } catch (JSONException e1) {
              e1.printStackTrace();
            }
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
      }
    }) {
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
    // Volley does not cache the response, so a repeated request reads current day states from the
    // server.
    stringRequest.setShouldCache(false);
    MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
  }

  /**
   * Shows a titleless notice on a transparent background, replacing the placeholder "xxx" with
   * today and "fff" with the second out-of-selection day. It relies on initViews having run, since
   * that list always gets two entries there.
   */
  private void openAlertBox() {
    dialog_date_selection_notice = new Dialog(ctx);
    dialog_date_selection_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog_date_selection_notice.setContentView(R.layout.dialog_date_selection_notice);
    dialog_date_selection_notice.setCancelable(true);
    dialog_date_selection_notice.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog_date_selection_notice.show();
    Button btn_done = (Button) dialog_date_selection_notice.findViewById(R.id.btn_done);
    TextView tv_instruction = (TextView) dialog_date_selection_notice.findViewById(R.id.tv_instruction);
    tv_instruction.setText(tv_instruction.getText().toString().replace("xxx", curDateFormat));
    tv_instruction.setText(tv_instruction.getText().toString().replace("fff", arr_out_of_selection_dates.get(1)));

    btn_done.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog_date_selection_notice.dismiss();
      }
    });
  }

  @Override
  public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean b) {
    int cur_year = calendarDay.getYear();
    int cur_month_id = calendarDay.getMonth();
    int cur_day = calendarDay.getDay();
    // Both text forms are unpadded, so a tap on day 7 of month 3 gives "y-3-7" and "7/3/y",
    // matching str_start_date and the map keys.
    String cur_selected_date = calendarDay.getYear() + "-" + calendarDay.getMonth() + "-" + calendarDay.getDay();
    String full_date_str = calendarDay.getDay() + "/" + calendarDay.getMonth() + "/" + calendarDay.getYear();

    Log.d("DEBUGAPI", "cur_selected_date >>> " + cur_selected_date);
    Log.d("DEBUGAPI", "day_id >>> " + hashMap_date_by_day_id.get(full_date_str));
    Log.d("DEBUGAPI", "selected >>> " + b);
    Log.d("DEBUGAPI", "arr_selected_dates >>> " + Arrays.asList(arr_selected_dates));

    // Each date test here and in the next branch sits behind an empty package_id, so package mode
    // always falls through to DayMeals.
    if (AppHelper.isEmptyString(package_id) && (arr_out_of_selection_dates.contains(full_date_str) || !AppHelper.CheckDates(str_start_date, cur_selected_date) || cur_selected_date.equalsIgnoreCase(str_start_date))) {

      //OUT-OF-SELECTION DAYS OPEN PrevDayMeals
      PrevDayMeals prevDayMeals_frag = new PrevDayMeals();
      Bundle b_prevDayMeals_frag = new Bundle();
      b_prevDayMeals_frag.putString("day", cur_selected_date);
      // These lookups give null for a day the server did not list.
      b_prevDayMeals_frag.putString("day_id", hashMap_date_by_day_id.get(full_date_str));
      b_prevDayMeals_frag.putString("isMealSelected", hashMap_saved_status.get(full_date_str));
      prevDayMeals_frag.setArguments(b_prevDayMeals_frag);

      FragmentTransaction ft_prevDayMeals_frag = fragmentManager.beginTransaction();
      // Request code 100 routes the day screen's result to onActivityResult below.
      prevDayMeals_frag.setTargetFragment(this, 100);
      ft_prevDayMeals_frag.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
      // Added rather than replaced, so this calendar and its state stay underneath until Back.
      ft_prevDayMeals_frag.add(R.id.content_container, prevDayMeals_frag).addToBackStack(prevDayMeals_frag.getClass().getName()).commit();
    } else if (AppHelper.isEmptyString(package_id) && !arr_selected_dates.contains(full_date_str)) {
      // Clears the selection the tap just made, so only server days stay marked and no screen
      // opens.
      mcv_meals_calendar.setDateSelected(CalendarDay.from(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay()), false);
    } else {
      // In package mode the tap's selection is cleared before the day opens, since no days are
      // kept selected there.
      if (!AppHelper.isEmptyString(package_id)) mcv_meals_calendar.setDateSelected(CalendarDay.from(calendarDay.getYear(), calendarDay.getMonth(), calendarDay.getDay()), false);

      DayMeals dayMeals_frag = new DayMeals();
      Bundle b_dayMeals_frag = new Bundle();
      b_dayMeals_frag.putString("day", cur_selected_date);
      b_dayMeals_frag.putString("day_id", hashMap_date_by_day_id.get(full_date_str));
      b_dayMeals_frag.putString("isMealSelected", hashMap_saved_status.get(full_date_str));
      // Passed through unchanged; both are empty in user mode.
      b_dayMeals_frag.putString("package_id", package_id);
      b_dayMeals_frag.putString("package_title", package_title);
      dayMeals_frag.setArguments(b_dayMeals_frag);

      FragmentTransaction ft_dayMeals_frag = fragmentManager.beginTransaction();
      dayMeals_frag.setTargetFragment(this, 100);
      ft_dayMeals_frag.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
      ft_dayMeals_frag.add(R.id.content_container, dayMeals_frag).addToBackStack(dayMeals_frag.getClass().getName()).commit();
    }
  }

  /**
   * Month name for 1 to 12 from the default locale, so 3 gives the third name. 13 gives the fixed
   * English "January", and values below 1 or above 13 throw ArrayIndexOutOfBoundsException.
   */
  public String getMonth(int month) {
    if (month == 13) {
      return "January";
    }
    DateFormatSymbols dfs = new DateFormatSymbols();
    String[] months = dfs.getMonths();
    return months[month - 1];
  }

  // Refreshes the selected date strings from the calendar
  public List<CalendarDay> getSelectedDates() {
    // arr_selected_dates_updated and arr_days are both rebuilt as "yyyy-M-d" text in the
    // calendar's order; an empty selection leaves the list empty and arr_days of length zero.
    arr_selected_dates_updated.clear();

    List<CalendarDay> calendarDays = mcv_meals_calendar.getSelectedDates();

    arr_days = new String[calendarDays.size()];

    if (!calendarDays.isEmpty()) {
      for (int z = 0; z < calendarDays.size(); z++) {
        arr_selected_dates_updated.add(calendarDays.get(z).getYear() + "-" + calendarDays.get(z).getMonth() + "-" + calendarDays.get(z).getDay());
        arr_days[z] = calendarDays.get(z).getYear() + "-" + calendarDays.get(z).getMonth() + "-" + calendarDays.get(z).getDay();
      }
    }

    return calendarDays;
  }

  @Override
  public void onMonthChanged(MaterialCalendarView materialCalendarView, CalendarDay calendarDay) {
    // From here on, curMonth follows the displayed month rather than today's.
    curMonth = calendarDay.getMonth();

    // Wraps December (12) to January (1) of the following year, so getMonth gets 1..12 here.
    if (curMonth <= 11) coming_month = calendarDay.getMonth() + 1;
    else coming_month = 1;

    // The year moves forward only when the label names January, so a displayed December reads as
    // January of the next year.
    tv_next_month.setText(getMonth(coming_month) + " " + (coming_month == 1 ? calendarDay.getYear() + 1 : calendarDay.getYear()));
  }

  /**
   * Loads the user's plan days, with the token both in the query string and in the JSON body. Each
   * returned day is decorated, keyed into both maps, selected on the calendar and added to
   * arr_selected_dates. The first and last entries set the calendar's minimum and maximum dates.
   */
  private void call_api_getUserDays() throws JSONException {
    String requestUrl = "https://diet-app.example/api/v1/user/getUserDays?api_token=" + api_token;

    JSONObject jsonBody = new JSONObject();
    jsonBody.put("api_token", api_token);
    final String requestBody = jsonBody.toString();

    //  GET user_days  DATA
    StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl, new com.android.volley.Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Log.d("DEBUGAPI", "Get User Days API >>> " + response);
        JSONObject jobjUserDays = null, jobjResponse = null;
        try {
          jobjResponse = new JSONObject(response);
        } catch (JSONException e) {
          e.printStackTrace();
        }

        try {
          // A response without a data object throws here and is caught, leaving jobjUserDays null
          // for the toast-and-finish branch below.
          if (jobjResponse != null) {
            jobjUserDays = jobjResponse.getJSONObject("data");
          } else {
            Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

        if (jobjUserDays != null) {
          try {
            JSONArray jsonArray = jobjUserDays.getJSONArray("user_days");

            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject jsonObject = jsonArray.getJSONObject(i);
              String id = jsonObject.getString("id"), cur_date_str = jsonObject.getString("date"), freeze = jsonObject.getString("freeze"), isMealSelected = jsonObject.getString("isMealSelected");
              String date[] = cur_date_str.split("-");

              int cur_year = Integer.parseInt(date[0]);
              int cur_month_id = Integer.parseInt(date[1]);
              int cur_day = Integer.parseInt(date[2]);

              if (isMealSelected.equalsIgnoreCase("0")) {
                mcv_meals_calendar.addDecorators(new MealNotSelectedDecorator(getActivity(), CalendarDay.from(cur_year, cur_month_id, cur_day)));
              } else {
                mcv_meals_calendar.addDecorators(new MealSelectedDecorator(getActivity(), CalendarDay.from(cur_year, cur_month_id, cur_day)));
              }

              // Bounds come from array position, so the range runs from the earliest to the latest
              // day only when the server lists days in date order.
              if (i == 0) {
                mcv_meals_calendar.state().edit()
                  .setMinimumDate(CalendarDay.from(cur_year, cur_month_id, cur_day))
                  .setCalendarDisplayMode(CalendarMode.MONTHS)
                  .commit();
              }

              String full_date_str = cur_day + "/" + cur_month_id + "/" + cur_year;
              hashMap_date_by_day_id.put(full_date_str, id);
              hashMap_saved_status.put(full_date_str, isMealSelected);

              if (i == jsonArray.length() - 1) {
                mcv_meals_calendar.state().edit()
                  .setMaximumDate(CalendarDay.from(cur_year, cur_month_id, cur_day))
                  .commit();
              }

              // Every server day is selected here; onDateSelected treats arr_selected_dates as the
              // days that may open DayMeals.
              mcv_meals_calendar.setDateSelected(CalendarDay.from(cur_year, cur_month_id, cur_day), true);
              arr_selected_dates.add(full_date_str);

              // sys_calendar_obj ends on the last listed day.
              if (i == jsonArray.length() - 1) {
                String date_str = cur_year + "-" + cur_month_id + "-" + cur_day;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
                try {
                  sys_calendar_obj.setTime(dateFormat.parse(date_str));
                } catch (ParseException e) {
                  e.printStackTrace();
                }
              }
            }

            // Rebuilds the "yyyy-M-d" lists now that the loop has selected every day.
            getSelectedDates();

          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
          getActivity().finish();
        }
      }
    }, new com.android.volley.Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("VOLLEY", error.toString());
      }
    }) {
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

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d("DEBUGAPI", "onActivityResult TRIGGERED");
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 100) {
        context = data.getStringExtra("context");
        String cur_selected_date = data.getStringExtra("day");
        String cur_selected_date_id = data.getStringExtra("day_id");
        String date_arr[] = cur_selected_date.split("-");
        int day_year = Integer.parseInt(date_arr[0]);
        int day_month = Integer.parseInt(date_arr[1]);
        int day_day = Integer.parseInt(date_arr[2]);
        // Rebuilt in the unpadded d/M/yyyy key form, so it overwrites the entry written when the
        // day was loaded.
        String selected_day = day_day + "/" + day_month + "/" + day_year;

        // Later taps on this day pass "1" as isMealSelected to the day screens.
        hashMap_saved_status.put(selected_day, "1");
        mcv_meals_calendar.addDecorators(new MealSelectedDecorator(getActivity(), CalendarDay.from(day_year, day_month, day_day)));

        Log.d("DEBUGAPI", "context >>>" + context);
        Log.d("DEBUGAPI", "day >>>" + cur_selected_date);
        Log.d("DEBUGAPI", "day_id >>>" + cur_selected_date_id);
      }
    }
  }
}

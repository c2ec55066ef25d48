/*
 * Shows the user's scheduled meal days on a month calendar, lets the user swap days under date
 * rules, and posts the final list to the backend. onCreateView calls initViews, which computes
 * today and the next two blocked days, places the cursor sys_calendar_obj and starts the
 * asynchronous getUserDays request; its response marks each returned day selected and fills
 * arr_selected_dates. Taps go to onDateSelected, which either undoes them, warns, or asks for
 * confirmation before replaceDateForward or replaceDateBackward edit the selection around the
 * cursor. getSelectedDates must run before arr_days or arr_sorted_selected_dates are read, because
 * it rebuilds them from the widget. The save button posts arr_days and, on status 200, swaps in
 * MealsCalendarSelection.
 */
package net.brivaria.enin9diet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initViews as the calendar's date and month listener; the View.OnClickListener
 * method is empty because the save button has its own anonymous listener.
 */
public class MealsCalendar extends Fragment implements OnDateSelectedListener,
        OnMonthChangedListener, View.OnClickListener {

    Button btn_save;
    View v;
    MaterialCalendarView mcv_meals_calendar;
    /**
     * Cursor date shared by the replacement logic: initViews leaves it two days after today, the
     * getUserDays response may move it to the day after the last returned day, replaceDateForward
     * reads it and then advances it one day, and replaceDateBackward moves it back one day, onto
     * the latest day it drops.
     */
    Calendar sys_calendar_obj;
    AlertDialog.Builder builder;
    // validation variables
    int curDay, curYear, curMonth;
    /**
     * Year, month and day joined with no separator or padding.
     */
    String curDate = "";
    /**
     * Today as d/M/yyyy, put in place of the xxx placeholder in the notice dialog.
     */
    String curDateFormat = "";
    int starting_month ;
    String json_url ;
    String title ;
    String content ;
    String    language;
    String context;
    TextView tv_content, toolbarTextView;
    Dialog dialog_date_selection_notice;
    TextView tv_next_month;
    Context ctx;
    SharedPreferences.Editor editor;
    SharedPreferences sharedPrefs;
    /**
     * Month after the one on screen, from 1 to 12, shown in tv_next_month; December (12) wraps to
     * 1.
     */
    int coming_month;
    /**
     * Unpadded d/M/yyyy in English, so it formats and parses the same day/month/year strings that
     * are built from CalendarDay getters elsewhere.
     */
    SimpleDateFormat sdf1;
    ArrayList<CalendarDay> dates;
    /**
     * The two days right after today, as d/M/yyyy; entry 1 fills the fff placeholder in the notice
     * dialog, so openAlertBox needs both entries.
     */
    List<String> arr_out_of_selection_dates;
    List<String> arr_prev_selected_dates;
    /**
     * Slash-separated date strings, appended by the getUserDays response and by the replace
     * methods, which keep them in date order; onDateSelected tests membership and splits its first
     * and last entries on "/".
     */
    List<String> arr_selected_dates;
    /**
     * Rebuilt by every getSelectedDates call as d/M/yyyy for each date the widget has selected.
     */
    List<String> arr_selected_dates_updated;
    /**
     * After the loop in initViews this holds the later of the two blocked days, e.g. the 12th when
     * today is the 10th.
     */
    String str_calc_date = "";
    /**
     * str_calc_date reordered into year-month-day, used as a bound by the third-branch test in
     * onDateSelected.
     */
    String str_calc_date_format = "";
    /**
     * Year-month-day strings of the current selection in widget order; rebuilt by getSelectedDates
     * and getUpdatedSelectedDates and sent as the days array on save.
     */
    String[] arr_days;
    String[] arr_days_format;
    /**
     * Day after the second blocked day, zero-padded yyyy-MM-dd from getNextDate; with today the
     * 10th this is the 13th.
     */
    String first_valid_selection_date;
    String last_updated_selected_date;
    String last_updated_selected_date_format;
    /**
     * d/M/yyyy strings of the selection sorted ascending by StringDateComparator; rebuilt only
     * when the selection is not empty, so an empty selection leaves its old contents.
     */
    List<String> arr_sorted_selected_dates = new ArrayList<>();
    String str_start_date;
    /**
     * Raw date text of the first entry in the server's user_days array, set in the getUserDays
     * response.
     */
    String str_first_selected_date;
    /**
     * Read from preferences in onCreateView, null when nothing is stored; sent in the getUserDays
     * query and body and in the setDays body.
     */
    String api_token = "";
    int flag_lock = 1;
    /**
     * Set to 1 by replaceDateForward and 0 by replaceDateBackward.
     */
    int flag_selection_direction = 1;
    /**
     * SharedPreferences key under which the token is stored.
     */
    private static final String API_TOKEN = "API_TOKEN";
    int timesCalled = 1;
    /**
     * Spinner shown while the setDays request is pending; both the success and error listeners
     * hide it.
     */
    ProgressDialog pd;
    FragmentManager fragmentManager;
    FrameLayout fl_back, fl_drawer;
    /**
     * Number of entries in the last user_days array received.
     */
    int user_days_count;
    int packageDaysCount;


    /**
     * When the fragment becomes visible while already resumed, as in a pager, onResume is called
     * by hand so the toolbar buttons are swapped; otherwise the normal lifecycle calls it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            //Only manually call onResume if fragment is already visible
            //Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }
    }

    /**
     * Returns early while hidden so only the visible fragment shows the back button in place of
     * the drawer button; onPause undoes the swap.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
        fl_back = (FrameLayout) getActivity().findViewById(R.id.fl_back);
        fl_drawer = (FrameLayout) getActivity().findViewById(R.id.fl_drawer);
        fl_back.setVisibility(View.VISIBLE);
        fl_drawer.setVisibility(View.GONE);
        // change back button icon accordingly.
        AppHelper.flipIcon(ctx, fl_back);
    }
    /**
     * Undoes the swap made by onResume using the FrameLayout references it stored.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // ctx, the preferences and api_token are set before initViews because it builds dialogs
        // with ctx and starts a request that reads api_token.
        v = inflater.inflate(R.layout.meals_calendar_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE );
        api_token = sharedPrefs.getString(API_TOKEN, null);

        // add Shared Preference
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();
        initViews();


        // The toolbar title lives in the activity's layout, so it is looked up there and not in
        // this fragment's view.
        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.meals_calendar));

        return v;
    }

    /**
     * set up all the required views and varaibles
     */
    private void initViews() {

        btn_save = ((Button) v.findViewById(R.id.btn_save));

        mcv_meals_calendar = (MaterialCalendarView) v.findViewById(R.id.mcv_meals_calendar);
        tv_next_month = v.findViewById(R.id.tv_next_month);
        arr_out_of_selection_dates = new ArrayList<>();
        arr_selected_dates = new ArrayList<>();
        arr_prev_selected_dates = new ArrayList<>();
        arr_selected_dates_updated = new ArrayList<>();
        dates = new ArrayList<>();
        // English locale keeps digits ASCII so the formatted strings split and parse as the code
        // expects.
        sys_calendar_obj = Calendar.getInstance(Locale.ENGLISH);
        builder = new AlertDialog.Builder(ctx);
        Calendar today = Calendar.getInstance(Locale.ENGLISH);
        curYear = today.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding one gives 1 to 12 like the other month values
        // here.
        curMonth = today.get(Calendar.MONTH) + 1;
        starting_month = curMonth;
        curDay = today.get(Calendar.DAY_OF_MONTH);
        curDate = String.valueOf(curYear) + (curMonth) + curDay;
        curDateFormat = curDay + "/" + (curMonth) + "/" + curYear;
        coming_month = curMonth + 1;
        if (coming_month == 13) {
            coming_month = 1;
        }
        tv_next_month.setText(getMonth(coming_month) + " " + (coming_month == 1 ? curYear + 1 : curYear));

        // Unpadded year-month-day that matches the yyyy-M-d parser below; parsing it back resets
        // the cursor to the start of today.
        str_start_date = curYear + "-" + (curMonth) + "-" + curDay;
        Log.d("DEBUGAPI", "test str_start_date >>>" + str_start_date);
        mcv_meals_calendar.addDecorator(new OneDayDecorator(getActivity()));
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        sys_calendar_obj = Calendar.getInstance(Locale.ENGLISH);
        try {
            sys_calendar_obj.setTime(format.parse(str_start_date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sdf1 = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH);
        // the next two days are out of selection
        for (int i = 0; i <= 1; i++) {
            // Two passes: the cursor moves to today+1 and then today+2, each added to the blocked
            // list, e.g. the 11th and 12th when today is the 10th; the cursor stays on today+2.
            sys_calendar_obj.add(Calendar.DATE, 1);
            str_calc_date = sdf1.format(sys_calendar_obj.getTime());
            arr_out_of_selection_dates.add(str_calc_date);
        }

        // used to make one valid selection for user if any
        str_calc_date_format = str_calc_date.split("/")[2] + "-"
                + str_calc_date.split("/")[1] + "-"
                + str_calc_date.split("/")[0];
        // The second blocked day in d/M/yyyy is reordered into year-month-day and passed to
        // getNextDate, whose lenient parse accepts the unpadded fields and returns the following
        // day zero-padded, e.g. 12/3 gives the 13th of March.
        first_valid_selection_date = getNextDate(str_calc_date_format);
        Log.d("DEBUGAPI", "str_calc_date_format >>" + str_calc_date_format);
        Log.d("DEBUGAPI", "first_valid_selection_date >>" + getNextDate(str_calc_date_format));
        String out_of_selection_dates = TextUtils.join(", ", arr_out_of_selection_dates);

        try {
            // The request is asynchronous: the calendar marks and arr_selected_dates are filled
            // only when the response arrives, after the listeners below are registered.
            call_api_getUserDays();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String prev_selection_dates = TextUtils.join(", ", arr_selected_dates);

        ////////// handle calendar interactions
        // listen for date selection
        mcv_meals_calendar.setOnDateChangedListener(this);
        // listen for month switching
        mcv_meals_calendar.setOnMonthChangedListener(this);

        // final selection
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds arr_days from whatever the widget has selected right now, so the
                // request carries the on-screen state.
                getSelectedDates();

                Log.d("DEBUGAPI", "Final selection >>" + String.valueOf(Arrays.asList(arr_days)));
                Log.d("DEBUGAPI", "Final selection >>" + String.valueOf(Arrays.asList(arr_sorted_selected_dates)));
                try {
                    // getSelectedDates always assigns a new array, so an empty selection still
                    // posts an empty days list.
                    if (arr_days != null) {
                        call_api_setUserDays();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds a new untitled dialog on each call with a transparent window background so only the
     * layout's own shape shows, and fills its xxx and fff placeholders with today and the second
     * blocked day.
     */
    private void openAlertBox() {

        dialog_date_selection_notice = new Dialog(ctx);
        dialog_date_selection_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_date_selection_notice.setContentView(R.layout.dialog_date_selection_notice);
        dialog_date_selection_notice.setCancelable(true);
        dialog_date_selection_notice.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_date_selection_notice.show();

        Button btn_done = (Button) dialog_date_selection_notice.findViewById(R.id.btn_done);
        TextView tv_instruction = (TextView) dialog_date_selection_notice.findViewById(R.id.tv_instruction);
        tv_instruction.setText(tv_instruction.getText().toString().replace("xxx", curDateFormat));
        tv_instruction.setText(tv_instruction.getText().toString().replace("fff", arr_out_of_selection_dates.get(1)));
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_date_selection_notice.dismiss();
            }
        });
    }


    // get previous month last date
    private String getPreviousMonthDate(String curDate) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpleDateFormat.parse(curDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.DATE, -1);
        return simpleDateFormat.format(cal.getTime());
    }

    // get the date two days before for our calculations
    private String getPreviousDate(String oldDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = "";


        try {
            Date date;
            date = sdf.parse(oldDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, -2);
            strDate = sdf.format(cal.getTime());
            Log.d("asd", "selected date : " + strDate);
            System.out.println(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

    // get next date for our calculations
    private String getNextDate(String oldDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = "";


        try {
            Date date;
            date = sdf.parse(oldDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, 1);
            strDate = sdf.format(cal.getTime());
            Log.d("asd", "selected date : " + strDate);
            System.out.println(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDate;
    }

        /////handle selected dates

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull final CalendarDay date,
                               boolean selected) {

        // set common date format yyyy-MM-dd
        final int cur_selected_day = date.getDay();
        // The widget has already toggled the date when this runs, and selected is its new state;
        // the branches below then undo, restore or confirm that change.
        final int cur_selected_month = date.getMonth();
        final int cur_selected_year = date.getYear();
        // Two forms of the tapped day: year-month-day for the AppHelper.CheckDates tests and
        // day/month/year for membership in arr_selected_dates.
        final String cur_selected_date_format = date.getYear() + "-" + date.getMonth() + "-" + date.getDay();
        final String cur_selected_date = date.getDay() + "/"
                + date.getMonth() + "/" + date.getYear();

        Log.d("DEBUGAPI", "test cur_selected_date_format >>>" + cur_selected_date_format);
        // Refreshes arr_days and the sorted list from the widget, including this tap; when the tap
        // cleared the only selected date, the tapped day stands in for the first and last below.
        List<CalendarDay> allSelectedDates = getSelectedDates();
        Log.d("DEBUGAPI", "arr_selected_dates >>>" + String.valueOf(Arrays.asList(new List[]{arr_selected_dates})));
        Log.d("DEBUGAPI", "str_calc_date >>>" + String.valueOf(str_calc_date));
        Log.d("DEBUGAPI", "arr_days.length start >>>" + String.valueOf(arr_days.length));
        // used when replacing last selected day
        final CalendarDay last_selection_date = allSelectedDates.isEmpty() ? date : allSelectedDates.get(allSelectedDates.size() - 1);
        final int last_selection_day = last_selection_date.getDay();
        final int last_selection_month = last_selection_date.getMonth();
        final int last_selection_year = last_selection_date.getYear();
        final String last_selection_date_formated = last_selection_year + "-" + last_selection_month + "-" + last_selection_day;
        // used when replacing only first selected day

        final CalendarDay first_selection_date = allSelectedDates.isEmpty() ? date : allSelectedDates.get(0);
        final int first_selection_day1 = first_selection_date.getDay();
        final int first_selection_month1 = first_selection_date.getMonth();
        final int first_selection_year1 = first_selection_date.getYear();


        // arr_selected_dates is empty until a getUserDays response with days has been applied, so
        // a tap before then is undone.
        if (arr_selected_dates.isEmpty()) {
            widget.setDateSelected(date, false);
            return;
        }
        final int starting_day = Integer.parseInt(arr_selected_dates.get(0).split("/")[0]);
        final int starting_month = Integer.parseInt(arr_selected_dates.get(0).split("/")[1]);
        final int starting_year = Integer.parseInt(arr_selected_dates.get(0).split("/")[2]);
        final String starting_date_formatted = starting_year + "-" + starting_month + "-" + starting_day;

        // used to display validity limits
        final int ending_day = Integer.parseInt(arr_selected_dates.get(arr_selected_dates.size() - 1).split("/")[0]);
        final int ending_month = Integer.parseInt(arr_selected_dates.get(arr_selected_dates.size() - 1).split("/")[1]);
        final int ending_year = Integer.parseInt(arr_selected_dates.get(arr_selected_dates.size() - 1).split("/")[2]);
        final String ending_date_formatted = ending_year + "-" + ending_month + "-" + ending_day;
        Log.d("DEBUGAPI", "first_selection_day1 >>>" + first_selection_day1);
        Log.d("DEBUGAPI", "first_selection_month1 >>>" + first_selection_month1);
        Log.d("DEBUGAPI", "first_selection_year1 >>>" + first_selection_year1);
        Log.d("DEBUGAPI", "starting_day >>>" + starting_day);
        Log.d("DEBUGAPI", "starting_month >>>" + starting_month);
        Log.d("DEBUGAPI", "starting_year >>>" + starting_year);
        Log.d("DEBUGAPI", "last_selection_day >>>" + last_selection_day);
        Log.d("DEBUGAPI", "last_selection_month >>>" + last_selection_month);
        Log.d("DEBUGAPI", "last_selection_year >>>" + last_selection_year);
        Log.d("DEBUGAPI", "ending_day >>>" + ending_day);
        Log.d("DEBUGAPI", "ending_month >>>" + ending_month);
        Log.d("DEBUGAPI", "ending_year >>>" + ending_year);
        Log.d("DEBUGAPI", "selected >>>" + selected);
        Log.d("DEBUGAPI", "first_selection_month1 >>>" + first_selection_month1);
        Log.d("DEBUGAPI", "coming_month >>>" + coming_month);
        Log.d("DEBUGAPI", "CURTEST >>>" + !AppHelper.CheckDates(str_first_selected_date, cur_selected_date_format));

        // When AppHelper.CheckDates(str_first_selected_date, tapped day) is false, the tap is
        // undone with no message.
        if (!AppHelper.CheckDates(str_first_selected_date, cur_selected_date_format)) {
            mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()),false);
        }

        // a date before the first valid selection date that is not already selected
        // can't be chosen "This Selection is not allowed"
        else if (!AppHelper.CheckDates(first_valid_selection_date, cur_selected_date_format) &&
                !arr_selected_dates.contains(cur_selected_date))
        {
            // Undoes the tap, marks the day with DateNotSelectedDecorator, re-adds OneDayDecorator
            // so today's mark stays on top, and shows the notice about the blocked days.
            mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);
            widget.addDecorators(new DateNotSelectedDecorator(getActivity(),
                    CalendarDay.from(date.getYear(), date.getMonth(), date.getDay())));
            mcv_meals_calendar.addDecorator(new OneDayDecorator(getActivity()));
            openAlertBox();


        }

        // an already selected date before the first valid selection date stays selected
        else if (!AppHelper.CheckDates(first_valid_selection_date, cur_selected_date_format) && arr_selected_dates.contains(cur_selected_date))
        {

            Log.d("DEBUGAPI", "First condition triggered >>>");
                // Re-selects the day this tap just cleared, so an already scheduled day inside the
                // blocked range cannot be removed.
                keepUIState(widget, date);
            openAlertBox();

    }

        // all cases that allow replacing
        else if (!selected && arr_selected_dates.contains(cur_selected_date)) {
            // A scheduled day was deselected: keepUIState puts it back at once, so nothing changes
            // unless the user confirms with Yes.
            Log.d("DEBUGAPITEST", "Second condition triggered >>>");
            Log.d("DEBUGAPI", "selected >>>" + selected);
            Log.d("DEBUGAPI", "arr_selected_dates >>>" + String.valueOf(Arrays.asList(new List[]{arr_selected_dates})));
            keepUIState(widget, date);
            // builder is a shared field, so each use overwrites the message and both buttons set
            // by the previous dialog.
            builder.setMessage(ctx.getResources().getString(R.string.confirmation_replace_date))
                    .setCancelable(false)
                    .setPositiveButton(ctx.getResources().getString(R.string.yes_caps), (dialog1, id) -> {
                        // On Yes the tapped day is dropped and the cursor day is added after the
                        // current last day.
                        replaceDateForward(widget, date, cur_selected_date, allSelectedDates, last_selection_date);
                    })
                    .setNegativeButton(ctx.getResources().getString(R.string.no_caps), (dialog1, id) -> {
                        // if this button is clicked, just close dialog
                        dialog1.cancel();
                    });

            AlertDialog alert = builder.create();
            alert.setTitle(ctx.getResources().getString(R.string.confirmation));
            //Setting the title manually
            alert.show();
        }
        // replacing with respect to the last selected date
        else if (selected && !AppHelper.CheckDates(cur_selected_date_format, str_calc_date_format)
                && AppHelper.CheckDates(cur_selected_date_format, last_selection_date_formated))

        {
                // A newly selected day that passes both CheckDates tests: the tap is undone at
                // once and the day is selected again only if the user confirms.
                Log.d("DEBUGAPITEST", "Third condition triggered >>>");
                Log.d("DEBUGAPITEST", "last_selection_date  >>> " + last_selection_date_formated);
                Log.d("DEBUGAPITEST", "ending_date  >>> " + ending_date_formatted);
                mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()),false);
                builder.setMessage(ctx.getResources().getString(R.string.confirmation_replace_date))
                        .setCancelable(false)
                        .setPositiveButton(ctx.getResources().getString(R.string.yes_caps), (dialog1, id) ->
                        {
                            replaceDateBackward(widget, date, cur_selected_date);
                        })
                        .setNegativeButton(ctx.getResources().getString(R.string.no_caps), (dialog1, id) -> {
                            // if this button is clicked, just close dialog
                            dialog1.cancel();
                        });

                AlertDialog alert = builder.create();
                alert.setTitle(ctx.getResources().getString(R.string.confirmation));
                //Setting the title manually
                if (AppHelper.CheckDates(last_selection_date_formated, ending_date_formatted)) {
                    alert.show();
                } else {
                    Log.d("DEBUGAPITEST", "this selection outside of range range only  >>> ");
                }

        }
        else

        {
            // not a valid selection, just deselect it
            Log.d("DEBUGAPI", "Forth condition triggered >>>");
            Log.d("DEBUGAPI", "selected >>>" + selected);
            // Any other tap, such as deselecting a day that was never scheduled or selecting
            // outside the allowed range, is simply undone.
            widget.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);
        }


    }

    /**
     * Restores the day's selection and its DateSelectedDecorator and re-adds OneDayDecorator; it
     * does not touch any date list.
     */
    private void keepUIState(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date) {
        //restore the state of UI
        mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), true);
        widget.addDecorators(new DateSelectedDecorator(getActivity(),
                CalendarDay.from(date.getYear(), date.getMonth(), date.getDay())));
        mcv_meals_calendar.addDecorator(new OneDayDecorator(getActivity()));

    }

    /**
     * Moves the selection one day earlier: the tapped day is selected and added, and the latest
     * selected day is then deselected and removed, so the number of selected days stays the same
     * when the tapped day is not the latest.
     */
    private void replaceDateBackward(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, String cur_selected_date) {
        // Reads the cursor; it moves back one day once the latest day is dropped below.
        String selected_date = sdf1.format(sys_calendar_obj.getTime());
        String day = selected_date.split("/")[0];
        String month = selected_date.split("/")[1];
        String year = selected_date.split("/")[2];
        String selected_date_formatted = selected_date.split("/")[2] + "-" + selected_date.split("/")[1] + "-" + selected_date.split("/")[0];
        widget.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), true);

        arr_selected_dates.add(cur_selected_date);

        Log.d("DEBUGAPI", "getPreviousDate >>>" + getPreviousDate(selected_date_formatted));
        Collections.sort(arr_sorted_selected_dates, new StringDateComparator());

        Log.d("DEBUGAPITEST", "sort sort_list >>>" + String.valueOf(Arrays.asList(new List[]{arr_sorted_selected_dates})));
        last_updated_selected_date = selected_date;
        Log.d("DEBUGAPI", "selected_date >>>" + selected_date);
        // Removing every decorator also drops earlier DateNotSelectedDecorator marks; today's mark
        // and a red SelectionDecorator built from the refreshed selection are then added again.
        widget.removeDecorators();
        mcv_meals_calendar.addDecorator(new OneDayDecorator(getActivity()));
        widget.addDecorator(new SelectionDecorator(Color.RED, getSelectedDates()));
        flag_selection_direction = 0;

        // find the latest selected date and deselect it
        Collections.sort(arr_sorted_selected_dates, new StringDateComparator());
        // The getSelectedDates call above rebuilt this list with the tapped day selected, so after
        // sorting the last entry is the latest selected day.
        String max_day = arr_sorted_selected_dates.get(arr_sorted_selected_dates.size() - 1).split("/")[0];
        String max_month = arr_sorted_selected_dates.get(arr_sorted_selected_dates.size() - 1).split("/")[1];
        String max_year = arr_sorted_selected_dates.get(arr_sorted_selected_dates.size() - 1).split("/")[2];
        // This mark is added after the redraw above, so it survives until the next
        // removeDecorators.
        mcv_meals_calendar.addDecorators(new DateNotSelectedDecorator(getActivity(),
                CalendarDay.from(Integer.parseInt(max_year), Integer.parseInt(max_month), Integer.parseInt(max_day))));

        widget.setDateSelected(CalendarDay.from(Integer.parseInt(max_year), Integer.parseInt(max_month), Integer.parseInt(max_day)), false);
        // The dropped day leaves the list too, and the list is kept in date order so that its last
        // entry stays the latest scheduled day that onDateSelected bounds the next swap with.
        arr_selected_dates.remove(arr_sorted_selected_dates.get(arr_sorted_selected_dates.size() - 1));
        Collections.sort(arr_selected_dates, new StringDateComparator());
        sys_calendar_obj.add(Calendar.DATE, -1);
        Log.d("DEBUGAPITEST", "sort2 sort_list >>>" + String.valueOf(Arrays.asList(new List[]{arr_sorted_selected_dates})));
        Log.d("DEBUGAPITEST", "max date >>>" + max_year + "-" + max_month + "-" + max_day);
        Log.d("DEBUGAPI", "date.getMonth() >>>" + date.getMonth());
    }

    /**
     * Moves the selection one day later: the tapped day is deselected and removed from
     * arr_selected_dates, and the cursor day is selected and added in its place.
     */
    private void replaceDateForward(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, String cur_selected_date,
                                    List<CalendarDay> allSelectedDates, CalendarDay last_selection_date) {
        widget.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);
        arr_selected_dates.remove(cur_selected_date);
        // The cursor day is taken before the cursor advances, so successive replacements fill
        // consecutive days, e.g. cursor 21st selects the 21st and leaves the cursor on the 22nd.
        String selected_date = sdf1.format(sys_calendar_obj.getTime());
        String day = selected_date.split("/")[0];
        String month = selected_date.split("/")[1];
        String year = selected_date.split("/")[2];


        sys_calendar_obj.add(Calendar.DATE, 1);
        // The calendar's maximum date becomes the day just added, so later days cannot be shown or
        // tapped.
        widget.state().edit()
                .setMaximumDate(CalendarDay.from(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)))
                .commit();
        widget.setDateSelected(CalendarDay.from(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)), true);

        arr_selected_dates.add(selected_date);
        // One day was removed and one added, so the old selection size still indexes the last
        // entry of the refreshed list.
        CalendarDay last_selection_date1 = getSelectedDates().get(allSelectedDates.size() - 1);
        int last_selection_day1 = last_selection_date1.getDay();
        int last_selection_month1 = last_selection_date1.getMonth();
        int last_selection_year1 = last_selection_date.getYear();
        last_updated_selected_date = selected_date;
        last_updated_selected_date_format = last_selection_year1 + "-" + last_selection_month1 + "-" + last_selection_day1;
        Log.d("DEBUGAPI", "selected_date >>>" + selected_date);
        Log.d("DEBUGAPI", "Removed >>>");
        Log.d("DEBUGAPI", "arr_selected_dates >>>" + String.valueOf(Arrays.asList(new List[]{arr_selected_dates})));
        widget.removeDecorators();
        mcv_meals_calendar.addDecorator(new OneDayDecorator(getActivity()));
        // Clears all decorators and redraws today's mark and the red selection marks from the new
        // selection.
        widget.addDecorator(new SelectionDecorator(Color.RED, getSelectedDates()));
        flag_selection_direction = 1;
    }

    /**
     * Maps a 1-based month to its name from the default locale's DateFormatSymbols, e.g. 3 reads
     * index 2; 13 returns the literal January.
     */
    public String getMonth(int month) {
        if (month == 13) {
            return "January";
        }
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    /**
     * Returns the widget's list and fills three parallel arrays in that list's order:
     * arr_selected_dates_updated and arr_days_format as d/M/yyyy, arr_days as year-month-day.
     */
    public List<CalendarDay> getSelectedDates() {
        // clean previous array
        arr_selected_dates_updated.clear();
        // retrieve the selected dates from the materialCalendarView
        List<CalendarDay> selected_dates = mcv_meals_calendar.getSelectedDates();
        // set the dates formated into days of the selected dates
        arr_days = new String[selected_dates.size()];
        arr_days_format = new String[selected_dates.size()];

        if (!selected_dates.isEmpty()) {
            for (int i = 0; i < selected_dates.size(); i++) {
                arr_selected_dates_updated.add(selected_dates.get(i).getDay() + "/" + selected_dates.get(i).getMonth() + "/" + selected_dates.get(i).getYear());
                arr_days[i] = selected_dates.get(i).getYear() + "-" + selected_dates.get(i).getMonth() + "-" + selected_dates.get(i).getDay();
                arr_days_format[i] = selected_dates.get(i).getDay() + "/" + selected_dates.get(i).getMonth() + "/" + selected_dates.get(i).getYear();
            }
            Log.d("DEBUGAPI", "arr_days >>" + String.valueOf(Arrays.asList(arr_days)));

            // sort the selected dates
            arr_sorted_selected_dates.clear();
            for (int i = 0; i < arr_days_format.length; i++) {
                arr_sorted_selected_dates.add(arr_days_format[i]);
            }

            // Sorting by parsed date puts 9/3 before 10/3, which plain text order would reverse.
            Collections.sort(arr_sorted_selected_dates, new StringDateComparator());
            Log.d("DEBUGAPI", "arr_sorted_selected_dates >>" + String.valueOf(Arrays.asList(new List[]{arr_sorted_selected_dates})));

            return selected_dates;
        } else {
            Log.d("DEBUGAPI", "No Selection");
            return selected_dates;
        }


    }

    // comparator for sorting dates of the selected calender dates
    class StringDateComparator implements Comparator<String> {
        /**
         * Ascending date order for d/M/yyyy strings; lenient parsing accepts unpadded fields such
         * as 5/3.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        @Override
        public int compare(String lhs, String rhs) {
            // Strings that fail to parse compare as equal.
            int comparison = 0;
            try {
                comparison = dateFormat.parse(lhs).compareTo(dateFormat.parse(rhs));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return comparison;
        }
    }

    /**
     * Replaces arr_selected_dates, including the entries loaded from the server, with the widget's
     * selection as d/M/yyyy and rebuilds arr_days; on an empty selection it returns
     * arr_selected_dates_updated instead.
     */
    public List<String> getUpdatedSelectedDates() {
        // clean previous array
        arr_selected_dates.clear();
        // retrieve the selected dates from the materialCalendarView
        List<CalendarDay> selected_dates = mcv_meals_calendar.getSelectedDates();
        // set the dates formated into days of the selected dates
        arr_days = new String[selected_dates.size()];

        if (!selected_dates.isEmpty()) {
            for (int i = 0; i < selected_dates.size(); i++) {
                arr_selected_dates.add(selected_dates.get(i).getDay() + "/" + selected_dates.get(i).getMonth() + "/" + selected_dates.get(i).getYear());

                arr_days[i] = selected_dates.get(i).getYear() + "-" + selected_dates.get(i).getMonth() + "-" + selected_dates.get(i).getDay();
            }

            return arr_selected_dates;
        } else {
            Log.d("DEBUGAPI", "No Selection");
            return arr_selected_dates_updated;
        }


    }

    /**
     * on month changed listener
     *
     * @param widget update calender
     * @param date   date month
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

        // curMonth takes the month now on screen, and coming_month the one after it, e.g. 11 gives
        // 12 and 12 wraps to 1 of the following year.
        Log.d("DEBUGAPI", "Month Changed >>>" + date.getMonth());
        curMonth = date.getMonth();
        if (curMonth <= 11) {
            coming_month = date.getMonth() + 1;
        } else {
            coming_month = 1;
        }
        tv_next_month.setText(getMonth(coming_month) + " " + (coming_month == 1 ? date.getYear() + 1 : date.getYear()));
    }

    /**
     * GET request with the token in the query string and also in a JSON body supplied through
     * getBody; caching is off so every open fetches fresh data.
     */
    private void call_api_getUserDays() throws JSONException {
        String URL = "https://app-backend.example/api/v1/user/getUserDays?api_token=" + api_token;
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Text that is not JSON shows a toast and finishes the host activity; a missing
                // data object is only logged and the calendar stays empty.
                Log.d("DEBUGAPI", "Get User Days API >>> " + response);
                JSONObject jsonObject = null, data_object = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    if (jsonObject != null) {
                        // get object
                        data_object = jsonObject.getJSONObject("data");
                    } else {
                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                        // close activity here
                        getActivity().finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (data_object != null) {
                    try {
                        // A missing field in any entry throws out of the loop, leaving the entries
                        // handled before it selected.
                        JSONArray user_days = data_object.getJSONArray("user_days");
                        user_days_count = user_days.length();
                        Log.d("DEBUGAPI", "user_days_count >>>" + user_days_count);
                        // display dates on calendar
                        for (int i = 0; i < user_days.length(); i++) {
                            JSONObject user_day = user_days.getJSONObject(i);
                            String id = user_day.getString("id");
                            String date = user_day.getString("date");
                            String freeze = user_day.getString("freeze");
                            String isMealSelected = user_day.getString("isMealSelected");

                            // set common date format yyyy-MM-dd
                            int user_day_year = Integer.parseInt(date.split("-")[0]);
                            int user_day_month = Integer.parseInt(date.split("-")[1]);
                            int user_day_day = Integer.parseInt(date.split("-")[2]);
                            // init min date from the first day
                            if (i == 0) {
                                mcv_meals_calendar.state().edit()
                                        .setMinimumDate(CalendarDay.from(user_day_year, user_day_month, user_day_day))
                                        .setCalendarDisplayMode(CalendarMode.MONTHS)
                                        .commit();
                                str_first_selected_date = date;
                            }

                            String cur_user_date_formated = user_day_day + "/" + user_day_month + "/" + user_day_year;

                            if (i == user_days.length() - 1) {
                                mcv_meals_calendar.state().edit()
                                        .setMaximumDate(CalendarDay.from(user_day_year, user_day_month, user_day_day))
                                        .commit();
                            }

                            // indicate selection
                            mcv_meals_calendar.setDateSelected(CalendarDay.from(user_day_year, user_day_month, user_day_day), true);
                            // Keeps the date list in step with the widget marks so onDateSelected
                            // can check membership and read the first and last entries.
                            arr_selected_dates.add(cur_user_date_formated);

                            // move the calendar object to the day after the last date
                            if (i == (user_days.length() - 1)) {
                                final String test_str_calc_date_format = user_day_year + "-" + user_day_month + "-" + user_day_day;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
                                Date date_obj = null;
                                try {
                                    date_obj = sdf.parse(test_str_calc_date_format);
                                    sys_calendar_obj.setTime(date_obj);
                                    // When the parse succeeds, the cursor placed by initViews is
                                    // overwritten, so replaceDateForward continues from the day
                                    // after the last returned day.
                                    sys_calendar_obj.add(Calendar.DATE, 1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Each call rebuilds its arrays from scratch, so repeated calls leave the
                        // same state; the last one also supplies the dates for the red
                        // SelectionDecorator.
                        getSelectedDates();
                        getSelectedDates();

                        mcv_meals_calendar.addDecorator(new SelectionDecorator(Color.RED, getSelectedDates()));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the calendar stays without marks.
                Log.e("VOLLEY", error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Declares the JSON body built from the token.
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
        // Adds the request to the queue held by MySingleton for this activity; the response
        // arrives later on its listener.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Shows a cancelable spinner and posts the token plus arr_days as a JSON days array, e.g. two
     * selected days give two year-month-day strings.
     */
    private void call_api_setUserDays() throws JSONException {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("api_token", api_token);
        jsonBody.put("days", new JSONArray(Arrays.asList(arr_days)));
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/api/v1/user/setDays", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Runs on every response, so the spinner never stays up after a reply.
                pd.hide();

                Log.d("DEBUGAPI", "Set User Days API >>> " + response);
                String message = "";
                JSONObject jsonObject = null, data_object = null;
                try {
                    jsonObject = new JSONObject(response);
                    // A missing message key is caught after jsonObject is set, so the status is
                    // still read below.
                    message = jsonObject.getString("message");

                } catch (JSONException e) {
                    e.printStackTrace();

                }
                try {
                    // A reply that is not JSON yields status 0, so no navigation happens.
                    int status = jsonObject != null ? jsonObject.getInt("status") : 0;
                    if (status == 200) {
                        // When AppHelper.isAr(ctx) is true a string resource is shown in place of
                        // the server's message.
                        if (AppHelper.isAr(ctx)) {
                            Toast.makeText(getActivity(), ctx.getResources().getString(R.string.dates_selected), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                        //   here we going to call second fragment to show Meals....
                        MealsCalendarSelection mealsCalendarSelection = new MealsCalendarSelection();

                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);//pop enter and exit...
                        // Replacing the container and adding to the back stack lets back return to
                        // this calendar.
                        fragmentTransaction.replace(R.id.content_container, mealsCalendarSelection).addToBackStack(null).commit();// back button

                    }

                    // After a successful parse only the presence of data is checked; a reply that
                    // is not JSON finishes the activity.
                    if (jsonObject != null) {
                        // get object
                        data_object = jsonObject.getJSONObject("data");
                    } else {
                        Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                        // close activity here
                        getActivity().finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged and the spinner hidden; the user gets no message.
                Log.e("VOLLEY", error.toString());
                pd.hide();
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
     * True when d1 falls on or before d2, both as d/M/yyyy, e.g. 5/3 and 12/3 of one year give
     * true; a parse failure yields false.
     */
    public boolean checkDates(String d1, String d2) {

        boolean before = false;
        try {
            before =sdf1.parse(d1).before(sdf1.parse(d2)) || sdf1.parse(d1).equals(sdf1.parse(d2)) ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return before;
    }

    /**
     * Empty; the save button is handled by its own anonymous listener.
     */
    @Override
    public void onClick(View v) {

    }



}

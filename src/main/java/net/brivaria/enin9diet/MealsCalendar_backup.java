/*
 * Shows the user's meal days on a month calendar, lets the user trade one day for another under a
 * few date rules, and posts the final set to the server. onCreateView loads the stored token and
 * calls initViews, which works out today, blocks the next two days and fires the GET request; its
 * callback marks each returned day selected, pins the date range and points sys_calendar_obj at
 * the day after the last one. Every tap then goes through onDateSelected, which either reverses
 * the tap, shows the notice dialog, or swaps days so the count stays the same. getSelectedDates
 * rebuilds arr_days and the sorted lists from the widget. The save button posts arr_days and, on
 * status 200, replaces this fragment with MealsCalendarSelection.
 */
package net.brivaria.enin9diet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class MealsCalendar_backup extends Fragment implements OnDateSelectedListener, OnMonthChangedListener, View.OnClickListener {
    String language;
    TextView tv_next_month;

    Button btn_save;

    MaterialCalendarView mcv_meals_calendar;

    /**
     * Created in initViews but not read by any method in this class.
     */
    ArrayList<CalendarDay> dates;
    String str_first_selected_date;
    Dialog dialog_date_selection_notice;

    Context ctx;
    View rootView;
    String title;
    String content;
    TextView toolbarTextView;
    String context;
    String json_url;
    String[] arr_days;
    String[] arr_days_format;

    /**
     * Days in d/M/yyyy form: filled from the server response, then edited by onDateSelected. Its
     * first and last entries are read as the run's ends; a tap while it is empty is undone.
     */
    List<String> arr_selected_dates;
    /**
     * Cleared and refilled by each getSelectedDates call from the widget's current selection, in
     * d/M/yyyy form.
     */
    List<String> arr_selected_dates_updated;
    /**
     * The two days right after today, in d/M/yyyy form; openAlertBox reads index 1, so initViews
     * must always add exactly two.
     */
    List<String> arr_out_of_selection_dates;
    List<String> arr_prev_selected_dates;

    int starting_month;
    /**
     * Zero-padded yyyy-MM-dd date three days after today, the first day that passes the
     * blocked-window check.
     */
    String first_valid_selection_date;
    int user_days_count;
    int packageDaysCount;

    TextView tv_content;

    /**
     * Writes and reads unpadded d/M/yyyy strings, the form used by arr_selected_dates and by
     * checkDates.
     */
    SimpleDateFormat sdf1;

    /**
     * Cursor date: after the load it holds the day after the last server day, moves forward one
     * day each time a day is swapped to the end and back one when the latest day is dropped.
     */
    Calendar sys_calendar_obj;
    /**
     * One-based month after the one on screen, wrapped so December gives 1; only drives the
     * tv_next_month label.
     */
    int coming_month;

    int curYear, curMonth, curDay;
    String curDate = "";
    String curDateFormat = "";
    FragmentManager fragmentManager;

    /**
     * Ends up holding the last blocked day (today plus two) in d/M/yyyy; the second field is the
     * same day as yyyy-M-d.
     */
    String str_calc_date = "";
    String str_calc_date_format = "";
    String str_start_date;
    /**
     * Sorted chronological copy of the widget's selection, rebuilt by getSelectedDates and read by
     * the third tap branch to find the latest day.
     */
    List<String> arr_sorted_selected_dates = new ArrayList<>();

    String api_token = "";
    private static final String API_TOKEN = "API_TOKEN";
    ProgressDialog pd;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    int flag_lock = 1;
    int flag_selection_direction = 1;
    int timesCalled = 1;
    FrameLayout fl_back, fl_drawer;

    /**
     * Under a pager the fragment can be resumed while hidden, so the toolbar changes in onResume
     * are repeated here once it becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && isResumed()) {
            // Only manually call onResume if fragment is already visible
            // Otherwise allow natural fragment lifecycle to call onResume
            onResume();
        }
    }

    /**
     * Swaps the drawer icon for the back icon only while this page is visible; onPause swaps them
     * back.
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
        fl_drawer.setVisibility(View.VISIBLE);

    }

    /**
     * ctx and api_token must be set before initViews runs, because initViews fires the request
     * that puts api_token in its query string and the dialogs need ctx.
     */
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.meals_calendar_screen, container, false);

        ctx = getActivity(); // Setting context in fragment

        sharedPrefs = ctx.getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString(API_TOKEN, null);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();
        initViews();

        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.meals_calendar));


        return rootView;
    }

    private void initViews() {

        btn_save = (Button) rootView.findViewById(R.id.btn_save);
        mcv_meals_calendar = (MaterialCalendarView) rootView.findViewById(R.id.mcv_meals_calendar);
        tv_next_month = (TextView) rootView.findViewById(R.id.tv_next_month);


        // The lists are created before the request goes out so the response callback has somewhere
        // to add days.
        arr_out_of_selection_dates = new ArrayList<>();
        arr_selected_dates = new ArrayList<>();
        arr_prev_selected_dates = new ArrayList<>();
        arr_selected_dates_updated = new ArrayList<>();
        dates = new ArrayList<>();

        sys_calendar_obj = Calendar.getInstance(Locale.ENGLISH);

        Calendar sys_calendar = Calendar.getInstance(Locale.ENGLISH);
        curYear = sys_calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added; every date string built here uses
        // one-based months without zero padding.
        curMonth = sys_calendar.get(Calendar.MONTH) + 1;
        starting_month = curMonth;
        curDay = sys_calendar.get(Calendar.DAY_OF_MONTH);
        curDate = String.valueOf(curYear) + curMonth + curDay;
        curDateFormat = curDay + "/" + curMonth + "/" + curYear;
        // December wraps to month 1 of the following year for the "next month" label.
        coming_month = curMonth + 1;
        if (coming_month == 13) {

            coming_month = 1;
        }
        tv_next_month.setText(getMonth(coming_month) + " " + (coming_month == 1 ? curYear + 1 : curYear));
        // Unpadded yyyy-M-d, which is why the parser just below uses the yyyy-M-d pattern.
        str_start_date = curYear + "-" + curMonth + "-" + curDay;

        Log.d("DEBUGAPI", "test str_start_date >>>" + str_start_date);
        mcv_meals_calendar.addDecorator(new OneDayDecorator(getActivity()));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
        sys_calendar_obj = Calendar.getInstance(Locale.ENGLISH);

        // Reparsing today's date string sets the cursor to midnight, so the day arithmetic below
        // lands on whole days.
        try {
            sys_calendar_obj.setTime(sdf.parse(str_start_date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        sdf1 = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH);

        // The next two days cannot be selected
        for (int i = 0; i <= 1; i++) {
            // Each pass moves the cursor one day forward; after the loop it sits on today plus two
            // and str_calc_date holds that day. For example, on the 30th of a 31-day month the
            // blocked days are the 31st and the 1st of the next month.
            sys_calendar_obj.add(Calendar.DATE, 1);
            str_calc_date = sdf1.format(sys_calendar_obj.getTime());

            arr_out_of_selection_dates.add(str_calc_date);
        }

        // Reorders d/M/yyyy into yyyy-M-d; getNextDate's yyyy-MM-dd parser still reads the
        // single-digit fields, and its output is zero-padded. Today the 5th gives blocked days 6
        // and 7 and a first valid date of the 8th.
        str_calc_date_format = str_calc_date.split("/")[2] + "-" + str_calc_date.split("/")[1] + "-" + str_calc_date.split("/")[0];

        first_valid_selection_date = getNextDate(str_calc_date_format);

        Log.d("DEBUGAPI", "str_calc_date_format >>" + str_calc_date_format);
        Log.d("DEBUGAPI", "first_valid_selection_date >>" + getNextDate(str_calc_date_format));

        TextUtils.join(", ", arr_out_of_selection_dates);

        try {
            // The request is asynchronous: the selected days, date range and cursor are only set
            // once its response arrives, well after this method returns.
            call_api_getUserDays();// For populating user calendar data
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextUtils.join(", ", arr_selected_dates);
        //Changed Date
        mcv_meals_calendar.setOnDateChangedListener(this);


        //Changed Month
        mcv_meals_calendar.setOnMonthChangedListener(this);


        // getSelectedDates must run first so that arr_days reflects the widget's current selection
        // before it is posted.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSelectedDates();
                Log.d("DEBUGAPI", "Final selection >>" + Arrays.asList(arr_days));
                Log.d("DEBUGAPI", "Final selection >>" + Arrays.asList(arr_sorted_selected_dates));
                try {
                    if (arr_days != null)
                        call_api_setUserDays();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * The layout text holds the markers "xxx" and "fff", which are replaced with today's date and
     * the last blocked day so the dialog names the window that cannot be chosen.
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
            public void onClick(View v) {
                dialog_date_selection_notice.dismiss();
            }
        });

    }

    // For getting last day of previous month
    private String getPreviousMonthDate(String selected_date) {
        // Sets the day to 1 and then steps back one day, so any date in a month gives the last day
        // of the previous month. Parsing and output use yyyy-MM-dd in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = format.parse(selected_date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        Date previousDate = calendar.getTime();
        return format.format(previousDate);
    }


    /**
     * Despite the name, steps back two days, so the 10th gives the 8th. Returns an empty string if
     * the input does not parse.
     */
    private String getPreviousDate(String selected_date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String newSelectedDate = "";
        try {
            Date date = format.parse(selected_date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, -2);
            Date convertedDate = calendar.getTime();
            newSelectedDate = format.format(convertedDate);
            Log.d("asd", "selected date : " + newSelectedDate);
            System.out.println(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newSelectedDate;
    }

    /**
     * Steps forward one day and returns zero-padded yyyy-MM-dd; unpadded input such as year-3-7 is
     * still read. Returns an empty string if parsing fails.
     */
    private String getNextDate(String selected_date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String newSelectedDate = "";
        try {
            Date date = format.parse(selected_date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);
            Date convertedDate = calendar.getTime();
            newSelectedDate = format.format(convertedDate);
            Log.d("asd", "selected date : " + newSelectedDate);
            System.out.println(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newSelectedDate;
    }


    /**
     * The widget has already toggled the tapped day when this runs, and selected says which way;
     * each branch either keeps that change, reverses it with setDateSelected, or swaps another day
     * in or out so the number of meal days stays fixed.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date,
                               boolean selected) {
        int YEAR = date.getYear();
        int MONTH = date.getMonth();
        int DAY = date.getDay();

        // Builds two forms of the tapped day: yyyy-M-d for AppHelper.CheckDates and d/M/yyyy to
        // match entries in arr_selected_dates.
        final String string_date_format = date.getYear() + "-" + date.getMonth() + "-" + date.getDay();
        final String string_date = date.getDay() + "/" + date.getMonth() + "/" + date.getYear();

        Log.d("DEBUGAPI", "test cur_selected_date_format >>>" + string_date_format);


        // Also refreshes arr_days and arr_sorted_selected_dates; the returned list already
        // reflects this tap, and its first and last entries are taken as the selection's ends
        // (the tapped day when the tap cleared the only selected day).
        List<CalendarDay> current_selected_dates = getSelectedDates();

        Log.d("DEBUGAPI", "arr_selected_dates >>>" + Arrays.asList(arr_selected_dates));
        Log.d("DEBUGAPI", "str_calc_date >>>" + str_calc_date);
        Log.d("DEBUGAPI", "arr_days.length start >>>" + arr_days.length);


        CalendarDay selected_last_date = current_selected_dates.isEmpty() ? date : current_selected_dates.get(current_selected_dates.size() - 1);
        int last_selection_day = selected_last_date.getDay();
        int last_selection_month = selected_last_date.getMonth();
        int last_selection_year = selected_last_date.getYear();
        String last_selection_format_date = last_selection_year + "-" + last_selection_month + "-" + last_selection_day;

        CalendarDay first_selected_date = current_selected_dates.isEmpty() ? date : current_selected_dates.get(0);
        int first_selection_day = first_selected_date.getDay();
        int first_selection_month = first_selected_date.getMonth();
        int first_selection_year = first_selected_date.getYear();


        // Until the days are loaded there is nothing to check a tap against, so it is undone.
        if (arr_selected_dates.isEmpty()) {
            widget.setDateSelected(date, false);
            return;
        }
        // These locals shadow the field starting_month; they describe the first and last entries
        // of arr_selected_dates.
        int starting_day = Integer.parseInt(arr_selected_dates.get(0).split("/")[0]);
        int starting_month = Integer.parseInt(arr_selected_dates.get(0).split("/")[1]);
        int starting_year = Integer.parseInt(arr_selected_dates.get(0).split("/")[2]);
        String first_available_selection_format_date = starting_year + "-" + starting_month + "-" + starting_day;

        int ending_day = Integer.parseInt(arr_selected_dates.get((arr_selected_dates.size() - 1)).split("/")[0]);
        int ending_month = Integer.parseInt(arr_selected_dates.get((arr_selected_dates.size() - 1)).split("/")[1]);
        int ending_year = Integer.parseInt(arr_selected_dates.get((arr_selected_dates.size() - 1)).split("/")[2]);
        String last_available_selection_format_date = ending_year + "-" + ending_month + "-" + ending_day;


        Log.d("DEBUGAPI", "first_selection_day1 >>>" + first_selection_day);
        Log.d("DEBUGAPI", "first_selection_month1 >>>" + first_selection_month);
        Log.d("DEBUGAPI", "first_selection_year1 >>>" + first_selection_year);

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
        Log.d("DEBUGAPI", "first_selection_month1 >>>" + first_selection_month);
        Log.d("DEBUGAPI", "coming_month >>>" + coming_month);
        Log.d("DEBUGAPI", "CURTEST >>>" + !AppHelper.CheckDates(str_first_selected_date, string_date_format));


        // A tap that fails the check against the first day loaded from the server is simply
        // reversed, with no dialog.
        if (!AppHelper.CheckDates(str_first_selected_date, string_date_format)) {
            mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);

        } else if (AppHelper.CheckDates(first_valid_selection_date, string_date_format) || arr_selected_dates.contains(string_date)) {
            // A held day inside the blocked window cannot be dropped: it is reselected, its
            // decorations are redrawn and the notice dialog explains the rule.
            if (!AppHelper.CheckDates(first_valid_selection_date, string_date_format) && arr_selected_dates.contains(string_date)) {
                mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), true);
                Log.d("DEBUGAPI", "First condition triggered >>>");
                widget.addDecorators(new DateSelectedDecorator(getActivity(), CalendarDay.from(date.getYear(), date.getMonth(), date.getDay())));
                mcv_meals_calendar.addDecorator(new OneDayDecorator(getActivity()));

                openAlertBox();
            } else if (!selected && arr_selected_dates.contains(string_date)) {
                Log.d("DEBUGAPITEST", "Second condition triggered >>>");
                Log.d("DEBUGAPI", "selected >>>" + selected);
                Log.d("DEBUGAPI", "arr_selected_dates >>>" + Arrays.asList(arr_selected_dates));
                widget.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);
                arr_selected_dates.remove(string_date);

                // The cursor is read before it is advanced, so the day appended is the current
                // cursor day, not the one after it.
                String selected_date = sdf1.format(sys_calendar_obj.getTime());
                String day = selected_date.split("/")[0];
                String month = selected_date.split("/")[1];
                String year = selected_date.split("/")[2];
                sys_calendar_obj.add(Calendar.DATE, 1);

                // The maximum date is pinned to the newly appended day so that days beyond the run
                // cannot be tapped.
                widget.state().edit()
                        .setMaximumDate(CalendarDay.from(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)))
                        .commit();
                widget.setDateSelected(CalendarDay.from(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day)), true);
                arr_selected_dates.add(selected_date);

                // One day left and one joined, so the selection has the same size as before and
                // the old size minus one indexes its last position.
                CalendarDay selected_last_date_updated = getSelectedDates().get(current_selected_dates.size() - 1);
                int last_selection_day_updated = selected_last_date_updated.getDay();
                int last_selection_month_updated = selected_last_date_updated.getMonth();
                int last_selection_year_updated = selected_last_date.getYear();
                last_updated_selected_date = selected_date;
                last_updated_selected_date_format = last_selection_year_updated + "-" + last_selection_month_updated + "-" + last_selection_day_updated;

                Log.d("DEBUGAPI", "selected_date >>>" + selected_date);
                Log.d("DEBUGAPI", "Removed >>>");
                Log.d("DEBUGAPI", "arr_selected_dates >>>" + Arrays.asList(arr_selected_dates));

                //Remove all decorators
                widget.removeDecorators();

                //Apply Selected Days Decorator
                mcv_meals_calendar.addDecorator(new OneDayDecorator(getActivity()));
                widget.addDecorator(new SelectionDecorator(Color.RED, getSelectedDates()));

                flag_selection_direction = 1;

            } else if (selected && !AppHelper.CheckDates(string_date_format, str_calc_date_format) && AppHelper.CheckDates(string_date_format, last_selection_format_date)) {
                Log.d("DEBUGAPITEST", "Third condition triggered >>>");
                String selected_date = sdf1.format(sys_calendar_obj.getTime());
                String selected_date_day = selected_date.split("/")[0];
                String selected_date_month = selected_date.split("/")[1];
                String selected_date_year = selected_date.split("/")[2];

                String previous_date = selected_date_year + "-" + selected_date_month + "-" + selected_date_day;

                widget.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), true);
                arr_selected_dates.add(string_date);

                Log.d("DEBUGAPI", "getPreviousDate >>>" + getPreviousDate(previous_date));

                // arr_sorted_selected_dates was rebuilt by getSelectedDates above, so it already
                // contains the tapped day.
                Collections.sort(arr_sorted_selected_dates, new StringDateComparator());
                Log.d("DEBUGAPITEST", "sort sort_list >>>" + Arrays.asList(arr_sorted_selected_dates));

                last_updated_selected_date = selected_date;

                Log.d("DEBUGAPI", "selected_date >>>" + selected_date);

                //Remove all decorators
                widget.removeDecorators();

                //Apply Selected Days Decorator
                mcv_meals_calendar.addDecorator(new OneDayDecorator(getActivity()));
                widget.addDecorator(new SelectionDecorator(Color.RED, getSelectedDates()));

                flag_selection_direction = 0;

                Collections.sort(arr_sorted_selected_dates, new StringDateComparator());
                // After the ascending sort, the last entry is the latest selected day; it is the
                // one dropped.
                String max_date_day = arr_sorted_selected_dates.get(arr_sorted_selected_dates.size() - 1).split("/")[0];
                String max_date_month = arr_sorted_selected_dates.get(arr_sorted_selected_dates.size() - 1).split("/")[1];
                String max_date_year = arr_sorted_selected_dates.get(arr_sorted_selected_dates.size() - 1).split("/")[2];

                // Marks the dropped day with DateNotSelectedDecorator, then deselects it in the
                // widget and drops it from arr_selected_dates.
                mcv_meals_calendar.addDecorators(new DateNotSelectedDecorator(getActivity(), CalendarDay.from(Integer.parseInt(max_date_year), Integer.parseInt(max_date_month), Integer.parseInt(max_date_day))));
                widget.setDateSelected(CalendarDay.from(Integer.parseInt(max_date_year), Integer.parseInt(max_date_month), Integer.parseInt(max_date_day)), false);
                arr_selected_dates.remove(arr_sorted_selected_dates.get(arr_sorted_selected_dates.size() - 1));
                // The cursor steps back onto the dropped day, the next one to swap in at the end.
                sys_calendar_obj.add(Calendar.DATE, -1);
                Log.d("DEBUGAPITEST", "sort2 sort_list >>>" + Arrays.asList(arr_sorted_selected_dates));

                Log.d("DEBUGAPITEST", "max date >>>" + max_date_year + "-" + max_date_month + "-" + max_date_day);
                Log.d("DEBUGAPI", "date.getMonth() >>>" + date.getMonth());

            } else {
                Log.d("DEBUGAPI", "Forth condition triggered >>>");
                Log.d("DEBUGAPI", "selected >>>" + selected);
                widget.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);


            }
        } else {
            // Date too close to today and not already selected
            mcv_meals_calendar.setDateSelected(CalendarDay.from(date.getYear(), date.getMonth(), date.getDay()), false);
            // The refused day gets a DateNotSelectedDecorator and the today marker is added again
            // before the dialog explains the rule.
            widget.addDecorators(new DateNotSelectedDecorator(getActivity(), CalendarDay.from(date.getYear(), date.getMonth(), date.getDay())));
            mcv_meals_calendar.addDecorator(new OneDayDecorator(getActivity()));

            openAlertBox();
        }

    }

    /**
     * Set by onDateSelected after a swap: the cursor day in d/M/yyyy and, in the second branch,
     * the last selected position in yyyy-M-d.
     */
    String last_updated_selected_date;
    String last_updated_selected_date_format;

    /**
     * Orders d/M/yyyy strings by date, ascending; the dd/MM/yyyy pattern still reads single-digit
     * fields. As plain strings "10/1" sorts before "9/1", but as dates the 9th comes first. A
     * string that fails to parse compares as equal.
     */
    class StringDateComparator implements Comparator<String> {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        @Override
        public int compare(String lhs, String rhs) {
            int compareResult = 0;
            try {
                compareResult = dateFormat.parse(lhs).compareTo(dateFormat.parse(rhs));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return compareResult;

        }
    }

    /**
     * No view in this class is given the fragment as its click listener; the save button has its
     * own.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Takes a one-based month and returns its name in the default locale; 13 is treated as
     * January, and any other value outside 1 to 12 goes out of the array's bounds.
     */
    public String getMonth(int month) {
        if (month == 13) {
            return "January";
        }
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    /**
     * Reads the widget's selection and rebuilds three parallel forms in the widget's order:
     * arr_days (yyyy-M-d, the form posted on save), arr_days_format and arr_selected_dates_updated
     * (both d/M/yyyy). It also rebuilds a date-sorted copy. With nothing selected, arr_days
     * becomes zero-length but arr_sorted_selected_dates keeps its old contents.
     */
    public List<CalendarDay> getSelectedDates() {
        arr_selected_dates_updated.clear();
        List<CalendarDay> dates1 = mcv_meals_calendar.getSelectedDates();
        arr_days = new String[dates1.size()];
        arr_days_format = new String[dates1.size()];
        if (dates1.isEmpty()) {
            Log.d("DEBUGAPI", "No Selection");
        } else {
            for (int i = 0; i < dates1.size(); i++) {
                arr_selected_dates_updated.add(dates1.get(i).getDay() + "/" + dates1.get(i).getMonth() + "/" + dates1.get(i).getYear());
                arr_days[i] = dates1.get(i).getYear() + "-" + dates1.get(i).getMonth() + "-" + dates1.get(i).getDay();
                arr_days_format[i] = dates1.get(i).getDay() + "/" + dates1.get(i).getMonth() + "/" + dates1.get(i).getYear();
            }

            Log.d("DEBUGAPI", "arr_days >>" + Arrays.asList(arr_days));


            arr_sorted_selected_dates.clear();
            for (int s = 0; s < arr_days_format.length; s++) {
                arr_sorted_selected_dates.add(arr_days_format[s]);
            }
            Collections.sort(arr_sorted_selected_dates, new StringDateComparator());

            Log.d("DEBUGAPI", "arr_sorted_selected_dates >>" + Arrays.asList(arr_sorted_selected_dates));
        }

        return dates1;
    }

    /**
     * Like getSelectedDates, but rebuilds arr_selected_dates and arr_days instead. With nothing
     * selected it returns arr_selected_dates_updated, as left by the last getSelectedDates call,
     * rather than the now-empty arr_selected_dates.
     */
    public List<String> getUpdatedSelectedDates() {
        arr_selected_dates.clear();
        List<CalendarDay> dates1 = mcv_meals_calendar.getSelectedDates();
        arr_days = new String[dates1.size()];
        if (dates1.isEmpty()) {
            Log.d("DEBUGAPI", "No Selection");
            return arr_selected_dates_updated;
        } else {
            for (int i = 0; i < dates1.size(); i++) {
                arr_selected_dates.add(dates1.get(i).getDay() + "/" + dates1.get(i).getMonth() + "/" + dates1.get(i).getYear());
                arr_days[i] = dates1.get(i).getYear() + "-" + dates1.get(i).getMonth() + "-" + dates1.get(i).getDay();
            }
        }
        return arr_selected_dates;

    }

    /**
     * Called when the calendar pages to another month; the label shows the month after the page's
     * month, so a page month of 12 gives coming_month 1 of the following year.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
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
     * Fetches the user's days. The token goes in the query string and also in a JSON body that the
     * overrides below supply.
     */
    private void call_api_getUserDays() throws JSONException {

        String url = "https://diet-app.example/api/v1/user/getUserDays?api_token=" + api_token;

        JSONObject obj = new JSONObject();
        obj.put("api_token", api_token);
        final String requestBody = obj.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                (Response.Listener<String>) response -> {
                    Log.d("DEBUGAPI", "Get User Days API >>> " + response);
                    JSONObject jsonobj = null;
                    try {

                        // A response that is not JSON leaves jsonobj null, which shows a toast and
                        // finishes the whole activity.
                        jsonobj = new JSONObject(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    JSONObject jsonObject = null;
                    try {
                        if (jsonobj != null) {
                            jsonObject = jsonobj.getJSONObject("data");
                        } else {
                            Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (jsonObject != null) {
                        try {
                            // Each entry under data.user_days has id, date, freeze and
                            // isMealSelected; date is split on "-" as year, month and day.
                            JSONArray jsonArray = jsonObject.getJSONArray("user_days");
                            user_days_count = jsonArray.length();
                            Log.d("DEBUGAPI", "user_days_count >>>" + user_days_count);
                            for (int j = 0; j < jsonArray.length(); j++) {

                                JSONObject child = jsonArray.getJSONObject(j);
                                String user_day_id = child.getString("id");
                                String date = child.getString("date");
                                String freeze = child.getString("freeze");
                                String isMealSelected = child.getString("isMealSelected");

                                int YEAR = Integer.parseInt(date.split("-")[0]);
                                int MONTH = Integer.parseInt(date.split("-")[1]);
                                int DAY = Integer.parseInt(date.split("-")[2]);

                                // The first entry is taken as the earliest: it sets the calendar's
                                // minimum date and str_first_selected_date, which onDateSelected
                                // checks every tap against. The response order therefore matters.
                                if (j == 0) {
                                    mcv_meals_calendar.state().edit()
                                            .setMinimumDate(CalendarDay.from(YEAR, MONTH, DAY))
                                            .setCalendarDisplayMode(CalendarMode.MONTHS)
                                            .commit();
                                    str_first_selected_date = date;

                                }

                                String str_date = DAY + "/" + MONTH + "/" + YEAR;

                                if (j == jsonArray.length() - 1) {

                                    mcv_meals_calendar.state().edit()
                                            .setMaximumDate(CalendarDay.from(YEAR, MONTH, DAY))
                                            .commit();

                                }

                                // Every returned day is selected in the widget and recorded in
                                // arr_selected_dates in d/M/yyyy form.
                                mcv_meals_calendar.setDateSelected(CalendarDay.from(YEAR, MONTH, DAY), true);
                                arr_selected_dates.add(str_date);

                                // For the last entry the cursor is set to the day after it, which
                                // is where the second tap branch appends a swapped-in day.
                                if (j == jsonArray.length() - 1) {

                                    String string_cur_date = YEAR + "-" + MONTH + "-" + DAY;

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH);
                                    try {
                                        sys_calendar_obj.setTime(sdf.parse(string_cur_date));

                                        sys_calendar_obj.add(Calendar.DATE, 1);


                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                            getSelectedDates();
                            getSelectedDates();
                            //Selected Decorator
                            mcv_meals_calendar.addDecorator(new SelectionDecorator(Color.RED, getSelectedDates()));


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
        // Caching is off, so every open fetches fresh days.
        stringRequest.setShouldCache(false);
        // Adding request to request queue
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * The spinner is shown before the request and hidden in both the success and error handlers.
     */
    private void call_api_setUserDays() throws JSONException {
        pd = new ProgressDialog(getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(ctx.getString(R.string.processing_wait));
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.show();
        JSONObject obj = new JSONObject();
        obj.put("api_token", api_token);
        // arr_days holds unpadded yyyy-M-d strings in the widget's order, as rebuilt by
        // getSelectedDates just before this call.
        JSONArray jarray = new JSONArray(Arrays.asList(arr_days));
        obj.put("days", jarray);
        final String requestBody = obj.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://diet-app.example/api/v1/user/setDays",
                (Response.Listener<String>) response -> {

                    pd.hide();
                    Log.d("DEBUGAPI", "Set User Days API >>> " + response);
                    JSONObject jsonobj = null;
                    String str_message = "";
                    try {

                        jsonobj = new JSONObject(response);
                        // If message is missing, the JSONException is caught here and str_message
                        // stays empty.
                        str_message = jsonobj.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Only status 200 shows the confirmation and moves on. Arabic users see a
                        // string resource; others see the server's message.
                        if (jsonobj != null && jsonobj.getInt("status") == 200) {
                            if (AppHelper.isAr(ctx)) {
                                Toast.makeText(getActivity(), ctx.getResources().getString(R.string.dates_selected), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), str_message, Toast.LENGTH_LONG).show();

                            }
                            Fragment fragment = new MealsCalendarSelection();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                            // Adding the transaction to the back stack lets the back button return
                            // to this calendar.
                            fragmentTransaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();

                        }

                        if (jsonobj != null) {
                            // A response without a data object throws here; the exception is
                            // caught and logged.
                            jsonobj.getJSONObject("data");
                        } else {
                            Toast.makeText(getActivity(), "No Records Found!", Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
        // Adding request to request queue
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


    }

    /**
     * Returns true when d1 falls on or before d2, both as d/M/yyyy, so "5/3" against "5/3" of the
     * same year is true. Returns false if either string fails to parse.
     */
    public boolean checkDates(String d1, String d2) {
        boolean b = false;
        try {
            if (sdf1.parse(d1).before(sdf1.parse(d2))) {
                b = true;//If start date is before end date
            } else if (sdf1.parse(d1).equals(sdf1.parse(d2))) {
                b = true;//If two dates are equal
            } else {
                b = false; //If start date is after the end date
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return b;
    }

}

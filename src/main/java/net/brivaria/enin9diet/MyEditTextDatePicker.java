/*
 * Turns an EditText into a date field. Tapping it opens a DatePickerDialog preset to three days
 * after today, and an accepted pick is written back as zero-padded year-month-day text. The click
 * handler computes that earliest date and stores it in str_calc_date. When a date is set, the
 * handler passes str_calc_date to AppHelper.CheckDates to decide whether to accept the pick or
 * show a toast naming the earliest date.
 */
package net.brivaria.enin9diet;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class MyEditTextDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    EditText _editText;
    private Context _context;
    private int _Year;
    private int _month;
    private int _day;
    private String _dayText;
    private String _monthText;
    int start_day, start_month, start_year;
    String str_calc_date;
    DatePickerDialog dialog;
    Activity ctx;

    public MyEditTextDatePicker(Context context, EditText editText) {
        // The context must be an Activity, or this cast throws ClassCastException; the Activity is
        // used as the toast context.
        ctx=(Activity) context;
        _editText = editText;
        _editText.setOnClickListener(this);
        _context = context;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Log.d("DEBUGAPI","year  >>>>"+year);
        Log.d("DEBUGAPI","monthOfYear  >>>>"+monthOfYear);
        Log.d("DEBUGAPI","dayOfMonth  >>>>"+dayOfMonth);

        Log.d("DEBUGAPI","start_year  >>>>"+start_year);
        Log.d("DEBUGAPI","start_month  >>>>"+start_month);
        Log.d("DEBUGAPI","start_day  >>>>"+start_day);

        // Built without zero padding, so month index 2 and day 5 give year-3-5, while
        // str_calc_date pads only the day.
        String selected_date=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;

        Log.d("DEBUGAPI","selected_date >>>"+selected_date);
        Log.d("DEBUGAPI","str_calc_date >>>"+str_calc_date);

        AppHelper.CheckDates(selected_date,str_calc_date);

        // A pick is accepted only when CheckDates returns true for the earliest date followed by
        // the pick; otherwise the text stays unchanged and the toast appends str_calc_date to the
        // message.
        if (!AppHelper.CheckDates(str_calc_date,selected_date)){
            Toast.makeText(ctx, _context.getResources().getString(R.string.min_start_date2) +str_calc_date,Toast.LENGTH_SHORT).show();

        }
        else {
            _Year = year;
            _month = monthOfYear;
            _day = dayOfMonth;
            updateDisplay();
        }
    }

    @Override
    public void onClick(View v) {
        Calendar cal = Calendar
                .getInstance(TimeZone.getDefault());

        str_calc_date = getDefaultStartingDate();
        start_year = Integer.parseInt(str_calc_date.split("-")[0]);
        // DatePickerDialog expects a zero-based month, so a month part of 3 becomes 2.
        start_month = Integer.parseInt(str_calc_date.split("-")[1]) - 1;
        start_day = Integer.parseInt(str_calc_date.split("-")[2]);
        dialog = new DatePickerDialog(
                _context,R.style.datepicker, this, start_year, start_month,
                start_day);

        dialog.show();
    }

    private String getTodayDate() {
        final Calendar calendar = Calendar.getInstance();
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, hence the +1. Single-digit months and days get a leading
        // zero, so the result is always yyyy-MM-dd.
        int month = calendar.get(Calendar.MONTH) + 1;
        String month_s = String.valueOf(month);
        if (month < 10) {
            month_s = "0" + month;
        }

        String day_s = String.valueOf(calendar.get((Calendar.DATE)));

        if (calendar.get(Calendar.DATE) < 10) {
            day_s = "0" + calendar.get(Calendar.DATE);
        }
        return year + "-" + month_s + "-" + day_s;


    }

    private String getDefaultStartingDate() {
        String todayDate = getTodayDate();
        // The pattern M also parses two-digit months. On a ParseException, cal keeps the current
        // time, so the result is still three days ahead.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(todayDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-M-dd");
        // Three passes (i = 0, 1, 2) each add one day, and Calendar rolls over months and years,
        // e.g. day 30 of a 31-day month becomes day 2 of the next month.
        for (int i = 0; i <= 2; i++) {
            cal.add(Calendar.DATE, 1);
            str_calc_date= sdf1.format(cal.getTime());


        }

        return str_calc_date;
    }

    private void updateDisplay() {
        // _month is zero-based as delivered by the dialog, so 0 shows as 01 and 11 shows as 12.
        if (_month + 1 < 10) {
            _monthText = "0" + String.valueOf(_month + 1);
        } else {
            _monthText = String.valueOf(_month + 1);
        }
        if (_day < 10) {
            _dayText = "0" + String.valueOf(_day);
        } else {
            _dayText = String.valueOf(_day);
        }
        _editText.setText(new StringBuilder()
                .append(_Year).append("-").append(_monthText).append("-")
                .append(_dayText));

    }


}

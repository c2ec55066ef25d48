// Stand-in for material-calendarview 2.x (MaterialCalendarView), written for this project: only the
// members the app calls, plus a few public hooks (getDayView, getPreviousButton, getNextButton,
// setCurrentDate, getCurrentDate) that map a user's actions for tests.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.LocalDate;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A month grid: a header with the month and year between prev/next arrows, a row of weekday
 * names (Sunday first) and six rows of day cells. Selection is MULTIPLE: a tap on a day inside
 * the min/max range toggles it and then tells the OnDateSelectedListener the new state;
 * setDateSelected is silent. Decorators are applied to the shown days in the order added.
 * Reads no layout attributes.
 */
public class MaterialCalendarView extends LinearLayout {

    /**
     * A fixed selection colour in this stub; the library's default selection colour comes from the
     * theme's accent colour.
     */
    private static final int DEFAULT_SELECTION_COLOR = 0xFF3F51B5;
    private static final int TEXT_COLOR = 0xDE000000;
    private static final int DISABLED_TEXT_COLOR = 0x42000000;

    private final TextView titleView;
    private final TextView prevView;
    private final TextView nextView;
    private final TextView[] cells = new TextView[42];

    private final ArrayList<CalendarDay> selectedDates = new ArrayList<>();
    private final List<CalendarDay> selectedDatesView = Collections.unmodifiableList(selectedDates);
    private final ArrayList<DayViewDecorator> decorators = new ArrayList<>();
    private final ArrayList<DayViewFacade> facades = new ArrayList<>();

    // First day of the shown month.
    private LocalDate shownMonth = LocalDate.now().withDayOfMonth(1);
    private CalendarDay minDate;
    private CalendarDay maxDate;
    private CalendarMode displayMode = CalendarMode.MONTHS;
    private OnDateSelectedListener dateListener;
    private OnMonthChangedListener monthListener;

    private final View.OnClickListener dayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onDayTapped((CalendarDay) v.getTag());
        }
    };

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        prevView = arrow(context, "\u2039");
        nextView = arrow(context, "\u203A");
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(TEXT_COLOR);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        header.addView(prevView, new LayoutParams(dp(48), dp(48)));
        header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(nextView, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        prevView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canGoBack()) {
                    showMonth(shownMonth.minusMonths(1));
                }
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canGoForward()) {
                    showMonth(shownMonth.plusMonths(1));
                }
            }
        });

        // weekday names, Sunday first
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        LinearLayout week = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(DISABLED_TEXT_COLOR);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setText(names[Calendar.SUNDAY + i]);
            week.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                FrameLayout box = new FrameLayout(context);
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                cell.setOnClickListener(dayClick);
                box.addView(cell, new FrameLayout.LayoutParams(dp(38), dp(38), Gravity.CENTER));
                row.addView(box, new LayoutParams(0, dp(44), 1));
                cells[r * 7 + c] = cell;
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    /** Selects or deselects a day without telling the listener. */
    public void setDateSelected(CalendarDay day, boolean selected) {
        if (day == null) {
            return;
        }
        if (selected) {
            if (!selectedDates.contains(day)) {
                selectedDates.add(day);
            }
        } else {
            selectedDates.remove(day);
        }
        refresh();
    }

    /** Read-only live list of the selected days, in the order they were selected. */
    public List<CalendarDay> getSelectedDates() {
        return selectedDatesView;
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        invalidateDecorators();
    }

    public void addDecorators(DayViewDecorator... list) {
        Collections.addAll(decorators, list);
        invalidateDecorators();
    }

    public void removeDecorators() {
        decorators.clear();
        invalidateDecorators();
    }

    public State state() {
        return new State();
    }

    /** Test hook: the clickable cell of a day of the shown month (tap = performClick), or null. */
    public View getDayView(CalendarDay day) {
        for (TextView cell : cells) {
            if (day != null && day.equals(cell.getTag())) {
                return cell;
            }
        }
        return null;
    }

    /** Test hook: the previous-month arrow (tap = performClick). */
    public View getPreviousButton() {
        return prevView;
    }

    /** Test hook: the next-month arrow (tap = performClick). */
    public View getNextButton() {
        return nextView;
    }

    /** Shows the month holding this day (not limited by min/max); tells the month listener. */
    public void setCurrentDate(CalendarDay day) {
        if (day != null) {
            showMonth(day.getDate().withDayOfMonth(1));
        }
    }

    /** The first day of the shown month. */
    public CalendarDay getCurrentDate() {
        return CalendarDay.from(shownMonth);
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    /** Changes take effect on commit. */
    public class StateBuilder {
        private CalendarDay min = minDate;
        private CalendarDay max = maxDate;
        private CalendarMode mode = displayMode;

        public StateBuilder setMinimumDate(CalendarDay day) {
            min = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            max = day;
            return this;
        }

        public StateBuilder setCalendarDisplayMode(CalendarMode calendarMode) {
            if (calendarMode != null) {
                mode = calendarMode;
            }
            return this;
        }

        /** Applies the range: selected days outside it are dropped and the listener told (false). */
        public void commit() {
            applyState(min, max, mode);
        }
    }

    private void applyState(CalendarDay min, CalendarDay max, CalendarMode mode) {
        minDate = min;
        maxDate = max;
        displayMode = mode;
        ArrayList<CalendarDay> dropped = new ArrayList<>();
        for (CalendarDay day : new ArrayList<>(selectedDates)) {
            if (!isInRange(day)) {
                selectedDates.remove(day);
                dropped.add(day);
            }
        }
        // keep the shown month inside the range
        LocalDate month = shownMonth;
        if (minDate != null && month.plusMonths(1).isBefore(minDate.getDate().plusDays(1))) {
            month = minDate.getDate().withDayOfMonth(1);
        }
        if (maxDate != null && month.isAfter(maxDate.getDate())) {
            month = maxDate.getDate().withDayOfMonth(1);
        }
        showMonth(month);
        if (dateListener != null) {
            for (CalendarDay day : dropped) {
                dateListener.onDateSelected(this, day, false);
            }
        }
    }

    private boolean isInRange(CalendarDay day) {
        LocalDate date = day.getDate();
        return (minDate == null || !date.isBefore(minDate.getDate()))
                && (maxDate == null || !date.isAfter(maxDate.getDate()));
    }

    private boolean canGoBack() {
        return minDate == null || !shownMonth.minusDays(1).isBefore(minDate.getDate());
    }

    private boolean canGoForward() {
        return maxDate == null || !shownMonth.plusMonths(1).isAfter(maxDate.getDate());
    }

    private void showMonth(LocalDate firstDay) {
        boolean changed = !firstDay.equals(shownMonth);
        shownMonth = firstDay;
        refresh();
        if (changed && monthListener != null) {
            monthListener.onMonthChanged(this, CalendarDay.from(firstDay));
        }
    }

    private void onDayTapped(CalendarDay day) {
        if (day == null || !isInRange(day)) {
            return;
        }
        boolean selected = !selectedDates.contains(day);
        if (selected) {
            selectedDates.add(day);
        } else {
            selectedDates.remove(day);
        }
        refresh();
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, selected);
        }
    }

    // Each decorator fills its facade once; refresh applies it to the days it matches.
    private void invalidateDecorators() {
        facades.clear();
        for (DayViewDecorator decorator : decorators) {
            DayViewFacade facade = new DayViewFacade();
            decorator.decorate(facade);
            facades.add(facade);
        }
        refresh();
    }

    private void refresh() {
        titleView.setText(DateFormatSymbols.getInstance().getMonths()[shownMonth.getMonthValue() - 1]
                + " " + shownMonth.getYear());
        setArrowEnabled(prevView, canGoBack());
        setArrowEnabled(nextView, canGoForward());

        // The week always starts on Sunday here, whatever the locale; the library's default first
        // day of the week follows the locale.
        int offset = shownMonth.getDayOfWeek().getValue() % 7; // Sunday first
        int length = shownMonth.lengthOfMonth();
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > length) {
                cell.setTag(null);
                cell.setText("");
                cell.setBackground(null);
                cell.setSelected(false);
                cell.setVisibility(INVISIBLE);
                continue;
            }
            CalendarDay day = CalendarDay.from(shownMonth.withDayOfMonth(dayOfMonth));
            boolean selected = selectedDates.contains(day);
            boolean enabled = isInRange(day);

            SpannableString text = new SpannableString(String.valueOf(dayOfMonth));
            Drawable drawable = null;
            for (int k = 0; k < decorators.size(); k++) {
                if (decorators.get(k).shouldDecorate(day)) {
                    DayViewFacade facade = facades.get(k);
                    for (Object span : facade.spans) {
                        text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (facade.selectionDrawable != null) {
                        drawable = facade.selectionDrawable;
                    }
                }
            }
            // A decorator's drawable is the cell background (the cell's selected state lets a
            // state-list drawable show only when selected); undecorated selected days get a circle.
            Drawable background = null;
            if (drawable != null) {
                Drawable.ConstantState state = drawable.getConstantState();
                background = state != null ? state.newDrawable(getResources()).mutate() : drawable;
            } else if (selected) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(DEFAULT_SELECTION_COLOR);
                background = circle;
            }
            cell.setTag(day);
            cell.setVisibility(VISIBLE);
            cell.setText(text);
            cell.setTextColor(!enabled ? DISABLED_TEXT_COLOR : selected ? Color.WHITE : TEXT_COLOR);
            cell.setBackground(background);
            cell.setSelected(selected);
            cell.setEnabled(enabled);
        }
    }

    private void setArrowEnabled(TextView arrow, boolean enabled) {
        arrow.setEnabled(enabled);
        arrow.setAlpha(enabled ? 1f : 0.3f);
    }

    private TextView arrow(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}

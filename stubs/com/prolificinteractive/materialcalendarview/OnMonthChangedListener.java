// Stand-in for material-calendarview 2.x (OnMonthChangedListener), written for this project
// (called members only).
package com.prolificinteractive.materialcalendarview;

/**
 * Told when another month is shown; date is the first day of that month.
 */
public interface OnMonthChangedListener {

    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}

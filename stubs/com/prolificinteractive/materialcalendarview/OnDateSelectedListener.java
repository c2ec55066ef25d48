// Stand-in for material-calendarview 2.x (OnDateSelectedListener), written for this project
// (called members only).
package com.prolificinteractive.materialcalendarview;

import android.support.annotation.NonNull;

/**
 * Told after a user tap has toggled a day (selected is the new state), and when a min/max change
 * drops a selected day (selected is false).
 */
public interface OnDateSelectedListener {

    void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected);
}

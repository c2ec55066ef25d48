// Stand-in for material-calendarview 2.x (CalendarMode), written for this project (called members
// only).
package com.prolificinteractive.materialcalendarview;

/**
 * Display mode. The stand-in view always shows a whole month; WEEKS is accepted and shown as a
 * month too (the app only uses MONTHS).
 */
public enum CalendarMode {
    MONTHS,
    WEEKS
}

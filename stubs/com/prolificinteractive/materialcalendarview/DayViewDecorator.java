// Stand-in for material-calendarview 2.x (DayViewDecorator), written for this project (called
// members only).
package com.prolificinteractive.materialcalendarview;

/**
 * Decorates the days it matches: decorate() fills a facade once, and the calendar applies that
 * facade to every shown day for which shouldDecorate() is true.
 */
public interface DayViewDecorator {

    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}

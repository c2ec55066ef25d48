/*
 * A MaterialCalendarView decorator that the calendar asks about each shown day; only the day equal
 * to the stored one passes shouldDecorate and then gets decorate applied.
 */
package net.brivaria.enin9diet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Draws the selected circle behind a single scheduled day with white text; a null date decorates
 * nothing.
 */
public class DateSelectedDecorator implements DayViewDecorator {

    /**
     * Fetched once when the decorator is built, then shared by each decorate call.
     */
    private final Drawable drawable;
    private final CalendarDay date;

    public DateSelectedDecorator(Activity context, CalendarDay date) {
        this.date = date;
        drawable = context.getResources().getDrawable(R.drawable.selected_circle_background);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The text is turned white to contrast with the filled circle used as the selection
        // drawable.
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
        view.setSelectionDrawable(drawable);
    }
}

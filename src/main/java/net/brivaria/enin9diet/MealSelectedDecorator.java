/*
 * Decorates a single calendar day in a MaterialCalendarView with its own drawable and white day
 * text. The library asks shouldDecorate about each day and calls decorate only on the days that
 * match. The target day sits in one field, set by the constructor and replaced through setDate.
 */
package net.brivaria.enin9diet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import org.threeten.bp.LocalDate;

public class MealSelectedDecorator implements DayViewDecorator {

    private final Drawable drawable;
    private final Drawable highlightDrawable;
    private static final int color = Color.parseColor("#D3474C");
    private CalendarDay date;

    public MealSelectedDecorator(Activity context, CalendarDay date) {
        this.date = date;
        highlightDrawable = new ColorDrawable(color);
        // The drawable is loaded once, and every decorated day shares this one instance.
        drawable = context.getResources().getDrawable(R.drawable.ic_test2);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // No day matches while the date is null; otherwise only the day equal to the stored one
        // does.
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
        // A span turns the text white, and the drawable above becomes the day's selection
        // background.
        view.setSelectionDrawable(drawable);
    }

    /**
     * We're changing the date, so make sure to call {@linkplain MaterialCalendarView#invalidateDecorators()}
     * @param date the new date to highlight
     */
    public void setDate(LocalDate date) {
        this.date = CalendarDay.from(date);
    }
}

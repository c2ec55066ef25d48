/*
 * Highlights one calendar day with white text and the today circle drawable. The day starts as
 * today at construction, and setDate moves the highlight to another day.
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

public class OneDayDecorator implements DayViewDecorator {

    private final Drawable drawable;
    private static final int color = Color.parseColor("#D3474C");
    private final Drawable highlightDrawable = new ColorDrawable(color);
    private CalendarDay date;

    public OneDayDecorator(Activity context) {
        date = CalendarDay.today();
        drawable = context.getResources().getDrawable(R.drawable.today_circle_background);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Matches by CalendarDay equality, so only the exact stored year, month and day is
        // decorated; a null date matches nothing.
        return date != null && day.equals(date);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
        view.setSelectionDrawable(drawable);
    }

    /**
     * Changes only what shouldDecorate matches; days already drawn keep their look until the
     * calendar view re-evaluates its decorators.
     */
    public void setDate(LocalDate date) {
        this.date = CalendarDay.from(date);
    }
}

/*
 * Decorates every calendar day numbered 1 to 10, in any month, with white text and the
 * selected-circle drawable, which is loaded once in the constructor.
 */
package net.brivaria.enin9diet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class MySelectorDecorator implements DayViewDecorator {

    private final Drawable drawable;

    public MySelectorDecorator(Activity context) {
        drawable = context.getResources().getDrawable(R.drawable.selected_circle_background);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Only the day of month is compared, so day 10 matches and day 11 does not, whatever the
        // month or year.
        return day.getDay() <= 10;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new ForegroundColorSpan(Color.WHITE));

        view.setSelectionDrawable(drawable);
    }
}

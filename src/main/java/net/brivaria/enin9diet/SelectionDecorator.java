package net.brivaria.enin9diet;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.List;
import java.util.HashSet;

/**
 * Draws a circle of the given color behind each of the given days with white text. The days are
 * copied, so later selection changes need a new decorator (callers remove and re-add it).
 */
public class SelectionDecorator implements DayViewDecorator {

    private final int color;
    private final HashSet<CalendarDay> dates;

    public SelectionDecorator(int color, List<CalendarDay> dates) {
        this.color = color;
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        view.addSpan(new ForegroundColorSpan(Color.WHITE));
        view.setSelectionDrawable(circle);
    }
}

// Stand-in for material-calendarview 2.x (DayViewFacade), written for this project (called members
// only).
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * What one decorator asks for: text spans for the day number and a selection drawable.
 */
public final class DayViewFacade {

    final List<Object> spans = new ArrayList<>();
    Drawable selectionDrawable;

    DayViewFacade() {
    }

    /** A span over the whole day number, e.g. a ForegroundColorSpan. */
    public void addSpan(Object span) {
        if (span != null) {
            spans.add(span);
        }
    }

    /** The day's background; the last matching decorator that sets one wins. */
    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }
}

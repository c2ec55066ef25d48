/*
 * Drives the signed-in app through the meal calendar screens under Robolectric, with most tests
 * starting from openCalendar and then tapping days, dialog buttons and views by id or text. Every
 * day is an offset from today, turned into a CalendarDay by day(), so the expectations move with
 * the current date. Several tests read the calendar's selected dates to follow a swap: the tapped
 * day leaves the set and the day after the plan's end joins it, so the count stays at 24. Others
 * hand AppDriver.backendAnswers a reply before the step under test.
 */
package net.brivaria.enin9diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;

import java.text.DateFormatSymbols;
import java.util.Collections;
import java.util.List;

/** The meal-day calendar and choosing meals per day (seeded plan: today-10 .. today+13). */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    @Test
    public void mealCalendarShowsPlanDaysAndSavesASwap() {
        AppDriver app = openCalendar();
        assertTrue(app.screen() instanceof MealsCalendar);
        List<CalendarDay> days = calendar(app).getSelectedDates();
        // The plan runs from ten days back to thirteen ahead with both ends included: 10 + 1 + 13
        // = 24 days.
        assertEquals(24, days.size());
        assertTrue(days.contains(day(-10)) && days.contains(day(13)));
        // Day 5 is an open day, so the tap asks to replace it; YES moves it to day 14, the first
        // day after the plan.
        tap(app, day(5));
        app.tapText("YES");
        app.tap("btn_save");
        assertTrue(app.screen() instanceof MealsCalendarSelection);
        List<CalendarDay> saved = calendar(app).getSelectedDates();   // read back from the server
        assertEquals(24, saved.size());
        assertTrue(saved.contains(day(14)) && !saved.contains(day(5)));
    }

    @Test
    public void mealSelectionOpensDaysChoosesRandomMealsAndPreviewsPackages() {
        AppDriver app = openCalendar();
        app.tap("btn_save");
        // After saving, day 3 already carries the chosen mark and day 5 does not; the random
        // choice below has to fill day 5 through day 13.
        assertTrue(chosen(app, day(3)) && !chosen(app, day(5)));
        tap(app, day(5));
        assertTrue(app.screen() instanceof DayMeals);
        app.back();
        // Today opens PrevDayMeals, while a later day opened DayMeals.
        tap(app, day(0));
        assertTrue(app.screen() instanceof PrevDayMeals);
        app.back();
        app.tap("btn_choose_random_food");
        assertTrue(app.screen() instanceof Success);
        app.back();
        assertTrue(chosen(app, day(5)) && chosen(app, day(13)));

        app.tap("fl_home");
        app.tapText("Demo menu");
        app.tapText("Light Slim");
        assertEquals("Light Slim", app.text("tv_package_name"));
        tap(app, day(1));
        assertTrue(app.screen() instanceof DayMeals);
        // The day opened from the Light Slim demo must carry package_id 2 in its arguments.
        assertEquals("2", app.screen().getArguments().getString("package_id"));
    }

    @Test
    public void lockedDaysAreRefusedWithTheNotice() {
        AppDriver app = openCalendar();
        // Day 2 is locked, so the tap leaves it selected, and the notice names the span from today
        // to day 2 in the form dmy builds.
        tap(app, day(2));
        assertTrue(calendar(app).getSelectedDates().contains(day(2)));
        String notice = app.text("tv_instruction");
        assertTrue(notice, notice.contains(dmy(day(0))) && notice.contains(dmy(day(2))));
        app.tap("btn_done");
        tap(app, day(3));   // the first open day asks instead
        assertTrue(app.shows(app.activity().getString(R.string.confirmation_replace_date)));
        app.tapText("NO");
        assertTrue(calendar(app).getSelectedDates().contains(day(3)));
    }

    @Test
    public void swapForwardAndBack() {
        AppDriver app = openCalendar();
        List<CalendarDay> days = calendar(app).getSelectedDates();
        tap(app, day(5));
        app.tapText("YES");
        // The checks keep using the list read before any tap, so they rely on that list showing
        // the later swaps.
        assertTrue(!days.contains(day(5)) && days.contains(day(14)));
        tap(app, day(5));
        app.tapText("YES");
        // Swapping day 5 back restores it and drops day 14 again.
        assertTrue(days.contains(day(5)) && !days.contains(day(14)));
        tap(app, day(6));   // forward again: the day after the plan, leaving no gap
        app.tapText("YES");
        assertTrue(!days.contains(day(6)) && days.contains(day(14)) && !days.contains(day(15)));
        assertEquals(24, days.size());
        tap(app, day(7));   // forward once more, then back to both free days, the later one second
        app.tapText("YES");
        tap(app, day(6));
        app.tapText("YES");
        tap(app, day(15));   // the day just dropped is past the plan's end again
        assertFalse(AppDriver.dialogShown());
        tap(app, day(7));
        app.tapText("YES");
        // Both swapped days return and neither day 14 nor day 15 stays, keeping the count at 24.
        assertTrue(days.contains(day(6)) && days.contains(day(7)) && !days.contains(day(14)) && !days.contains(day(15)));
        assertEquals(24, days.size());
    }

    @Test
    public void aTapWithNoDaysLoadedIsUndone() throws Exception {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        // The server fails before the calendar loads, so no plan days exist and the tap must not
        // leave day 5 selected.
        AppDriver.backendAnswers(500, "<html>Server error</html>");
        app.tapText("My food menu");
        tap(app, day(5));
        assertTrue(calendar(app).getSelectedDates().isEmpty());
    }

    @Test
    public void aOneDayPlanSwapsItsOnlyDay() throws Exception {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        // A plan of one open day at day 5; swapping it moves it to day 6, the day right after it.
        AppDriver.backendAnswers(200, "{\"status\":200,\"message\":\"\",\"data\":{\"user_days\":[{\"id\":\"1\",\"date\":\""
                + day(5).getDate() + "\",\"freeze\":\"0\",\"isMealSelected\":\"0\"}]}}");
        app.tapText("My food menu");
        tap(app, day(5));
        app.tapText("YES");
        assertEquals(Collections.singletonList(day(6)), calendar(app).getSelectedDates());
    }

    @Test
    public void randomMealsAnswerThatIsNotJsonShowsTheFailure() throws Exception {
        AppDriver app = openCalendar();
        app.tap("btn_save");
        // A 200 reply whose body is HTML rather than JSON.
        AppDriver.backendAnswers(200, "<html>Maintenance</html>");
        app.tap("btn_choose_random_food");
        app.assertFailureTold();
    }

    @Test
    public void nextMonthLabelWrapsTheYearAndThePlanBoundsTheCalendar() {
        AppDriver app = openCalendar();
        // The same checks run on both calendar screens: MealsCalendar on the first pass,
        // MealsCalendarSelection after the save.
        for (int screen = 0; screen < 2; screen++) {
            LocalDate next = LocalDate.now().plusMonths(1);
            assertEquals(monthName(next.getMonthValue()) + " " + next.getYear(), app.text("tv_next_month"));
            MaterialCalendarView calendar = calendar(app);
            // Showing December 2030 must make the next-month label read January 2031, so the year
            // carries over.
            calendar.setCurrentDate(CalendarDay.from(2030, 12, 1));
            assertEquals(monthName(1) + " 2031", app.text("tv_next_month"));
            // Day 13 is the plan's last day, so on its month the next button is disabled.
            calendar.setCurrentDate(day(13));
            assertFalse(calendar.getNextButton().isEnabled());
            if (screen == 0) app.tap("btn_save");   // then the same on MealsCalendarSelection
        }
        assertTrue(app.screen() instanceof MealsCalendarSelection);
    }

    private static AppDriver openCalendar() {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.tapText("My food menu");
        return app;
    }

    /**
     * day(0) is today and day(-10) is the plan's first day.
     */
    private static CalendarDay day(int fromToday) {
        return CalendarDay.from(LocalDate.now().plusDays(fromToday));
    }

    /**
     * Day, month and year joined by slashes with no zero padding, the form the lock notice is
     * checked for.
     */
    private static String dmy(CalendarDay d) {
        return d.getDay() + "/" + d.getMonth() + "/" + d.getYear();
    }

    private static String monthName(int month) {
        // getMonths is zero-based, so month 1 reads index 0.
        return new DateFormatSymbols().getMonths()[month - 1];
    }

    private static MaterialCalendarView calendar(AppDriver app) {
        return (MaterialCalendarView) app.find("mcv_meals_calendar");
    }

    private static void tap(AppDriver app, CalendarDay d) {
        app.tapDay(d.getYear(), d.getMonth(), d.getDay());
    }

    /** The day shows the meal-chosen mark. */
    private static boolean chosen(AppDriver app, CalendarDay d) {
        MaterialCalendarView calendar = calendar(app);
        // Moves the calendar to the day's month before its day view is read.
        calendar.setCurrentDate(d);
        BitmapDrawable mark = (BitmapDrawable) app.activity().getResources().getDrawable(R.drawable.ic_test2);
        // Compares pixels with sameAs, so a day counts as chosen only when its background bitmap
        // matches the ic_test2 drawable.
        return ((BitmapDrawable) calendar.getDayView(d).getBackground()).getBitmap().sameAs(mark.getBitmap());
    }
}

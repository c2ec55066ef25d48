package net.brivaria.enin9diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    /** The weeks with their averages and the overall score; a week's new levels are saved and both follow. */
    @Test
    public void updatesAWeeksProgress() {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.tap("tv_progress");
        assertEquals("41.7 / 100", app.text("tv_total_progress_average"));
        assertTrue(app.shows("66.7 %"));
        app.tapText("Week 2");
        app.tap("iv_next_water");
        app.tap("btn_save");
        assertEquals(app.activity().getString(R.string.week_progress_updated), app.toast());
        assertTrue(app.screen() instanceof ChooseWeek);
        assertTrue(app.shows("73.3 %"));
        assertEquals("43.3 / 100", app.text("tv_total_progress_average"));
        app.back();
        app.tap("tv_progress");
        assertEquals("43.3 / 100", app.text("tv_total_progress_average"));
    }

    /** The overall score after edits of two weeks and after the list is shown again; the bar after "previous". */
    @Test
    public void overallScoreAndBarFollowEachChange() {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.tap("tv_progress");
        app.tapText("Week 2");
        app.tap("iv_prev_water");
        assertEquals(60, ((ProgressBar) app.find("pb_water_progress")).getProgress());
        app.tap("btn_save");
        assertEquals("40.0 / 100", app.text("tv_total_progress_average"));
        app.tapText("Week 1");
        app.tap("iv_prev_water");
        app.tap("btn_save");
        assertTrue(app.shows("53.3 %"));
        assertEquals("38.3 / 100", app.text("tv_total_progress_average"));
        app.menu("Notifications");
        app.back();
        assertEquals("38.3 / 100", app.text("tv_total_progress_average"));
    }

    /** The drawer's Notifications lists the user's notifications, newest first. */
    @Test
    public void listsNotificationsNewestFirst() {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.menu("Notifications");
        RecyclerView list = (RecyclerView) app.find("rv_notifications");
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Choose your meals", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText());
        assertEquals("Pick your meals for the coming days before the kitchen closes.", ((TextView) list.getChildAt(0).findViewById(R.id.tv_subtitle)).getText());
        assertEquals(LocalDate.now().minusDays(1) + " 18:30", ((TextView) list.getChildAt(0).findViewById(R.id.tv_date)).getText());
        assertEquals("Subscription started", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText());
    }

    /** A server error on saving a week and on loading the weeks: the spinner goes and the user is told. */
    @Test
    public void serverErrorsAreReported() throws Exception {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.tap("tv_progress");
        app.tapText("Week 2");
        AppDriver.backendAnswers(500, "<html>Server error</html>");
        app.tap("btn_save");
        app.assertFailureTold();
        app.back();
        app.back();
        app.tap("tv_progress");
        assertEquals(1, ShadowToast.shownToastCount()); // assertFailureTold forgot the earlier toasts
        app.assertFailureTold();
    }

    /** An error page in place of JSON, for the weeks and for the notifications, is reported, not a crash. */
    @Test
    public void errorPageIsReported() throws Exception {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        AppDriver.backendAnswers(200, "<html>Maintenance</html>");
        app.tap("tv_progress");
        app.assertFailureTold();
        app.menu("Notifications");
        assertEquals(1, ShadowToast.shownToastCount()); // assertFailureTold forgot the earlier toasts
        app.assertFailureTold();
    }
}

/*
 * Signs in as seeded accounts with no plan or with an active, expired or frozen one, and checks
 * where Home's food menu leads for each. The same pattern covers the demo menu, the package
 * questionnaire, the side drawer and requests that fail. signedIn is the common start and requires
 * the app to land on QuickView. Some tests read the server's records through AppDriver.server or
 * fetch pages directly. Others give AppDriver.backendAnswers a reply, sometimes an HTML body in
 * place of JSON, before the request under test.
 */
package net.brivaria.enin9diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

import backend.Renewal;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static AppDriver signedIn(String mobile, String password) {
        AppDriver app = AppDriver.start();
        app.signIn(mobile, password);
        assertTrue(app.screen() instanceof QuickView);
        return app;
    }

    @Test
    public void noPlanSubscribesToAPackageAndPaymentStaysUnpaid() throws Exception {
        AppDriver app = signedIn("50000001", "none1234");
        app.tap("tv_food_menu");
        assertTrue(app.screen() instanceof FoodPackages);
        app.tapText("Keto Fit");
        assertEquals("Keto Fit", app.text("tv_meal_pack"));
        app.tap("btn_choose_now");

        // Choosing Keto Fit records exactly one renewal, for package 4 with duration 10, and it is
        // not applied while payment stays unpaid.
        List<Renewal> renewals = AppDriver.server.renewals();
        assertEquals(1, renewals.size());
        assertEquals("4", renewals.get(0).packageId);
        assertEquals("10", renewals.get(0).durationId);
        assertFalse(renewals.get(0).isApplied());
        // One payment page was opened, and fetching it shows the unpaid state; the app is back on
        // QuickView, where the food menu still leads to FoodPackages.
        assertEquals(1, app.openedPages.size());
        assertTrue(AppDriver.fetch(app.openedPages.get(0)).contains("unpaid"));
        assertTrue(app.screen() instanceof QuickView);
        app.tap("tv_food_menu");
        assertTrue(app.screen() instanceof FoodPackages);
    }

    @Test
    public void activePlanOpensMealsCalendarAndProgressOpensWeeks() {
        AppDriver app = signedIn("50000002", "active1234");
        app.tap("tv_food_menu");
        assertTrue(app.screen() instanceof MealsCalendar);
        // The calendar covers Home: nothing of it shows through, and no tap reaches it.
        View calendar = app.screen().getView();
        // Alpha 255 is a fully opaque background, and a clickable root view takes the taps, so
        // none reach Home's views below.
        assertEquals(255, ((ColorDrawable) calendar.getBackground()).getAlpha());
        assertTrue(calendar.isClickable());
        // find is expected to throw AssertionError here, since Home's progress view must not be
        // reachable behind the calendar.
        assertThrows(AssertionError.class, () -> app.find("tv_progress"));
        app.back();
        app.tap("tv_progress");
        assertTrue(app.screen() instanceof ChooseWeek);
    }

    @Test
    public void expiredPlanOpensRenew() {
        AppDriver app = signedIn("50000003", "expired1234");
        app.tap("tv_food_menu");
        assertTrue(app.screen() instanceof RenewSubscription);
        assertEquals("Light Slim", app.text("tv_package_name"));
    }

    @Test
    public void frozenPlanAsksBeforeOpeningFreeze() {
        AppDriver app = signedIn("50000004", "frozen1234");
        app.tap("tv_food_menu");
        // No closes the dialog and stays on QuickView; only yes opens FreezeSubscription with the
        // frozen status.
        app.tap("btn_no");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.screen() instanceof QuickView);
        app.tap("tv_food_menu");
        app.tap("btn_yes");
        assertTrue(app.screen() instanceof FreezeSubscription);
        assertEquals(app.activity().getString(R.string.freezed), app.text("tv_subscription_status"));
    }

    @Test
    public void demoMenuShowsAPackagesMealsReadOnly() {
        AppDriver app = signedIn("50000001", "none1234");
        app.tap("tv_demo_menu");
        app.tapText("Classic Balance");
        assertTrue(app.screen() instanceof MealsCalendarSelection);
        assertEquals("Classic Balance", app.text("tv_package_name"));
        LocalDate day = LocalDate.now().plusDays(4);
        app.tapDay(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        assertTrue(app.screen() instanceof DayMeals);
        assertEquals("Classic Balance", app.text("tv_package_name"));
        assertTrue(app.shows("Vegetable Omelette"));
        // The demo day shows its meals, but the save button is not shown.
        assertFalse(app.screen().getView().findViewById(R.id.btn_save).isShown());
    }

    @Test
    public void questionnaireLeadsToThePackageOfTheLastAnswer() {
        AppDriver app = signedIn("50000001", "none1234");
        app.menu("Help me choose a package");
        app.tap("tv_gradual_weight_loss");
        // Four yes answers reach the extra-protein question.
        for (int i = 0; i < 4; i++) {
            app.tap("tv_yes");
        }
        assertTrue(app.shows("Do you want extra protein in your meals?"));
        // Answering the first question again drops every later card.
        ViewGroup cards = (ViewGroup) app.find("ll_questions_container");
        // Answering no on the first card must leave that card only, and its answer leads to Keto
        // Fit at 65 KD.
        cards.getChildAt(0).findViewById(R.id.tv_no).performClick();
        app.settle();
        assertEquals(1, cards.getChildCount());
        app.tap("btn_continue");
        assertTrue(app.screen() instanceof ResultPackageFragment);
        assertEquals("Keto Fit", app.text("tv_title"));
        assertEquals("65 KD", app.text("tv_price"));
        // Another purpose starts over, without the last purpose's result.
        app.back();
        app.tap("tv_fast_weight_loss");
        // After switching purpose, the continue button stays hidden, so the earlier result is not
        // offered.
        assertFalse(app.screen().getView().findViewById(R.id.btn_continue).isShown());
    }

    @Test
    public void drawerMarksTheOptionTappedOnly() {
        AppDriver app = signedIn("50000002", "active1234");
        // Scrolled to its end and back, the drawer marks the option tapped, and that one only.
        app.tap("fl_drawer");
        ListView options = (ListView) app.find("lv_menu");
        // Scrolling to the end and back makes the list reuse its row views before the tap.
        options.setSelection(options.getCount() - 1);
        app.settle();
        options.setSelection(0);
        app.settle();
        // Clicks the first row at position 0; afterwards that row is selected and the second is
        // not.
        options.performItemClick(options.getChildAt(0), 0, 0);
        assertTrue(options.getChildAt(0).isSelected());
        assertFalse(options.getChildAt(1).isSelected());
    }

    @Test
    public void homeTellsAnErrorPage() throws Exception {
        AppDriver app = signedIn("50000002", "active1234");
        // A 200 reply with an HTML body; Home must report the failure and leave spin_kit hidden.
        AppDriver.backendAnswers(200, "<html>Proxy error</html>");
        app.menu("Home");
        app.assertFailureTold();
        assertFalse(app.screen().getView().findViewById(R.id.spin_kit).isShown());
    }

    @Test
    public void questionnaireTellsAFailedRequest() throws Exception {
        AppDriver app = signedIn("50000001", "none1234");
        AppDriver.backendAnswers(200, "<html>Proxy error</html>");
        app.menu("Help me choose a package");
        app.assertFailureTold();
        // Without the questions a purpose shows no card.
        app.tap("tv_gradual_weight_loss");
        // With no questions loaded, picking a purpose adds no card.
        assertEquals(0, ((ViewGroup) app.find("ll_questions_container")).getChildCount());

        // Clears the app's preferences before a fresh start and sign-in, then checks that a 500
        // reply is reported the same way as the HTML page.
        AccountsTest.prefs(app).edit().clear().commit();
        app = signedIn("50000001", "none1234");
        AppDriver.backendAnswers(500, "<html>Server error</html>");
        app.menu("Help me choose a package");
        app.assertFailureTold();
    }

    @Test
    public void questionnaireAnswerSwitchedToGoOnDropsTheLaterCards() throws Exception {
        AppDriver app = signedIn("50000001", "none1234");
        // The server's questions, where "no" to the first one leads on as "yes" does.
        String token = app.activity().getSharedPreferences("net.brivaria.enin9diet", 0).getString("API_TOKEN", null);
        JSONObject reply = new JSONObject(AppDriver.fetch(app.activity().getString(R.string.base_url) + "/api/v1/user/helpMeChoosePackage?api_token=" + token));
        JSONObject first = reply.getJSONObject("data").getJSONObject("questionsAndPackage").getJSONObject("Gradual_Weight_Loss").getJSONObject("question_1");
        // Copying the yes branch into no makes a no on question 1 lead on just as yes does.
        first.put("no", first.getJSONArray("yes"));
        AppDriver.backendAnswers(200, reply.toString());
        app.menu("Help me choose a package");
        app.tap("tv_gradual_weight_loss");
        app.tap("tv_yes");
        app.tap("tv_yes");
        ViewGroup cards = (ViewGroup) app.find("ll_questions_container");
        // The switched answer still goes on, so the later cards are dropped and one new card
        // follows: two in all, showing the three-meals question and not the exercise one.
        cards.getChildAt(0).findViewById(R.id.tv_no).performClick();
        app.settle();
        assertEquals(2, cards.getChildCount());
        assertTrue(app.shows("Do you want three main meals a day?"));
        assertFalse(app.shows("Do you exercise three or more times a week?"));
    }
}

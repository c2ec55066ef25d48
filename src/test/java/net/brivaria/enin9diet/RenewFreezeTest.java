/*
 * Robolectric tests that drive the expired and the frozen account through the renewal and freeze
 * screens with AppDriver, then check both what the screens show and what the backend recorded.
 * Renewals are read back from AppDriver.server.renewals(), payment pages from app.openedPages, and
 * the subscription state through getUserDetail in serverState. Each test begins with
 * AppDriver.start() and a sign-in through foodMenu, so the results depend on the accounts and
 * prices the backend holds for those numbers.
 */
package net.brivaria.enin9diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import backend.Renewal;

@RunWith(RobolectricTestRunner.class)
public class RenewFreezeTest {

    /** Signs in and taps the home screen's food-menu entry. */
    private static AppDriver foodMenu(String mobile, String password) {
        AppDriver app = AppDriver.start();
        app.signIn(mobile, password);
        app.tap("tv_food_menu");
        return app;
    }

    @Test
    public void renewSamePackageWithCouponAndWalletWaitsForPayment() throws Exception {
        // The expired account lands on the renewal screen. An unknown coupon must leave the
        // discount row hidden; SAVE10 then takes 9.0 off the 90 price, leaving 81.0.
        AppDriver app = foodMenu("50000003", "expired1234");
        assertEquals("3 meals a day", app.text("tv_package_meal_count"));
        assertEquals("24 days subscription", app.text("tv_package_duration"));
        assertEquals("90", app.text("tv_price"));
        assertEquals("12.5 KD", app.text("tv_balance"));
        app.type("et_promo_code", "BOGUS");
        app.tap("btn_apply");
        assertEquals("This coupon code is not valid", app.toast());
        assertFalse(app.screen().getView().findViewById(R.id.ll_discount_amount).isShown());
        app.type("et_promo_code", "SAVE10");
        app.tap("btn_apply");
        assertEquals("9.0 KD", app.text("tv_discount_amount"));
        assertEquals("81.0 KD", app.text("tv_price_after_discount"));
        // Using the wallet takes its 12.5 KD off the 81.0, leaving the 68.5 that the renewal's
        // amountDue and the payment page must show.
        app.tap("tv_lbl_balance_yes");
        app.tap("btn_renew_same_package");
        // Answering no keeps the current duration, so the recorded renewal carries package 2,
        // duration 5 and the coupon.
        app.tap("btn_no");

        Renewal renewal = AppDriver.server.renewals().get(0);
        assertEquals("2 5 SAVE10", renewal.packageId + " " + renewal.durationId + " " + renewal.couponCode);
        assertEquals(68.5, renewal.amountDue, 0.001);
        assertTrue(AppDriver.fetch(app.openedPages.get(0)).contains("68.5 KD is unpaid"));
        // Unpaid, the plan stays expired and home routes to the renewal again.
        assertTrue(app.screen() instanceof RenewSubscription);
        // Once the server marks the renewal paid, the next visit to the food menu from home opens
        // the meal calendar instead of the renewal screen.
        renewal.paid = true;
        app.menu("Home");
        app.tap("tv_food_menu");
        assertTrue(app.screen() instanceof MealsCalendar);
    }

    @Test
    public void renewWithAnotherDurationOffersEachDurationOnce() {
        AppDriver app = foodMenu("50000003", "expired1234");
        app.tap("btn_renew_same_package");
        app.tap("btn_yes");
        // The duration dialog is cancelled and opened a second time; the spinner must still hold
        // three entries, so reopening does not add the durations again.
        ShadowDialog.getLatestDialog().cancel();
        app.tap("btn_renew_same_package");
        app.tap("btn_yes");
        assertEquals(3, ((Spinner) app.find("ss_meal_duration")).getCount());
        app.tap("ss_meal_duration");
        app.tapText("30 Days - KD115");
        app.tap("btn_choose_now");
        assertEquals("6", AppDriver.server.renewals().get(0).durationId);
        // Exactly one payment page is opened for the chosen duration.
        assertEquals(1, app.openedPages.size());
    }

    @Test
    public void renewWithAnotherPackageGoesThroughThePackages() {
        AppDriver app = foodMenu("50000003", "expired1234");
        app.tap("btn_renew_different_package");
        assertTrue(app.screen() instanceof FoodPackages);
        app.tapText("Protein Plus");
        app.tap("ss_meal_duration");
        app.tapText("24 Days - KD120");
        app.tap("btn_choose_now");
        Renewal renewal = AppDriver.server.renewals().get(0);
        assertEquals("3 8", renewal.packageId + " " + renewal.durationId);
        assertEquals(1, app.openedPages.size());
        // Back on the package list, it lists each package once.
        for (int i = 0; i < 5 && !(app.screen() instanceof FoodPackages); i++) {
            app.back();
        }
        // Four packages after returning shows the list was not appended to when its screen came
        // back.
        assertEquals(4, ((RecyclerView) app.find("rv_food_packages")).getAdapter().getItemCount());
    }

    @Test
    public void resumeAFrozenPlanThenFreezeItAgain() throws Exception {
        AppDriver app = foodMenu("50000004", "frozen1234");
        // A start date one day out is refused with the min_start_date2 toast, and the field falls
        // back to three days out.
        app.tap("btn_yes");
        LocalDate today = LocalDate.now();
        LocalDate early = today.plusDays(1);
        app.tap("et_start_date");
        app.pickDate(early.getYear(), early.getMonthValue(), early.getDayOfMonth());
        assertTrue(app.toast().startsWith(app.activity().getString(R.string.min_start_date2)));
        assertEquals(today.plusDays(3).toString(), app.text("et_start_date"));

        LocalDate resume = today.plusDays(5);
        app.tap("et_start_date");
        app.pickDate(resume.getYear(), resume.getMonthValue(), resume.getDayOfMonth());
        // Resuming on day five sets the status to active and the server state to "1"; freezing
        // again from day four below gives "3" and a green instruction.
        app.tap("btn_freeze");
        assertEquals("Your subscription resumes on " + resume, app.toast());
        assertEquals(app.activity().getString(R.string.active), app.text("tv_subscription_status"));
        assertEquals("1", serverState(app));

        LocalDate freeze = today.plusDays(4);
        app.tap("et_start_date");
        app.pickDate(freeze.getYear(), freeze.getMonthValue(), freeze.getDayOfMonth());
        app.tap("btn_freeze");
        assertEquals("Your subscription is frozen from " + freeze, app.toast());
        assertEquals(app.activity().getString(R.string.freezed), app.text("tv_subscription_status"));
        assertEquals(app.activity().getResources().getColor(R.color.green), ((TextView) app.find("tv_instruction")).getCurrentTextColor());
        assertEquals("3", serverState(app));
    }

    @Test
    public void freezeAndResumeTellAnErrorPage() throws Exception {
        AppDriver app = foodMenu("50000004", "frozen1234");
        app.tap("btn_yes");
        AppDriver.backendAnswers(200, "<html>Proxy error</html>");
        app.tap("btn_freeze");
        app.assertFailureTold();

        // Clearing the saved preferences ends the session so foodMenu signs in afresh; the first
        // freeze tap resumes the plan, so the second error page meets the freeze of an active
        // plan.
        AccountsTest.prefs(app).edit().clear().commit();
        app = foodMenu("50000004", "frozen1234");
        app.tap("btn_yes");
        app.tap("btn_freeze");
        assertEquals(app.activity().getString(R.string.active), app.text("tv_subscription_status"));
        AppDriver.backendAnswers(200, "<html>Proxy error</html>");
        app.tap("btn_freeze");
        app.assertFailureTold();
    }

    @Test
    public void resumeAnsweredWhileTheAppIsInTheBackground() {
        AppDriver app = foodMenu("50000004", "frozen1234");
        app.tap("btn_yes");
        // The reply to the resume arrives while the app is in the background; the status must
        // still read active once it is handled.
        AccountsTest.tapInTheBackground(app, "btn_freeze");
        assertEquals(app.activity().getString(R.string.active), app.text("tv_subscription_status"));
    }

    /** The subscription state getUserDetail reports for the signed-in user ("3": frozen). */
    private static String serverState(AppDriver app) throws Exception {
        // Uses the token saved at sign-in to ask getUserDetail directly, so the check reads the
        // server's state rather than the screen.
        String token = app.activity().getSharedPreferences("net.brivaria.enin9diet", 0).getString("API_TOKEN", null);
        String detail = AppDriver.fetch(app.activity().getString(R.string.base_url) + "/api/v1/user/getUserDetail?api_token=" + token);
        return new JSONObject(detail).getJSONObject("data").getJSONObject("user").getString("is_subscription");
    }
}

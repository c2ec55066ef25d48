/*
 * Drives the meal-planning screens through AppDriver against its backend, signed in as the same
 * account each time. The helpers open a plan day relative to today and read what the screens show.
 * They also rebuild the day's saved order from the backend as a compact string, so each test can
 * compare the screen and the stored order. The order string is built by `order`, item ids with
 * add-on ids in brackets. Dates come from `LocalDate.now()`, so the tests never depend on a fixed
 * calendar day. Some tests swap the backend's answers with `backendAnswers`, so the pages they
 * then open are built from that JSON.
 */
package net.brivaria.enin9diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class MealsTest {

    /** Signs in as the active account, saves its calendar and taps the plan day this many days from today. */
    private static AppDriver openDay(int fromToday) {
        // The calendar is saved through `btn_save` before any day is tapped, so the day opened
        // belongs to a saved plan.
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.tapText("My food menu");
        app.tap("btn_save");
        tapDay(app, fromToday);
        return app;
    }

    private static void tapDay(AppDriver app, int fromToday) {
        // A negative offset gives a past day, for example -1 is yesterday, which opens the
        // read-only screen.
        LocalDate day = LocalDate.now().plusDays(fromToday);
        app.tapDay(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
    }

    private static String label(AppDriver app, String item, int id) {
        // The view is looked up inside the item's own page, so items on other pages with the same
        // view id are not matched.
        return ((TextView) page(app, item).findViewById(id)).getText().toString();
    }

    private static View page(AppDriver app, String item) {
        View view = app.findText(item);
        while (!(view.getParent() instanceof ViewPager)) view = (View) view.getParent();
        return view;
    }

    private static String totals(AppDriver app) {
        // The four values are joined in a fixed order, protein/fat/carb/calories, for example
        // "82/32/61/860", so one assertion checks the whole panel.
        return app.text("tv_total_protien_val") + "/" + app.text("tv_total_fat_val") + "/" + app.text("tv_total_carb_val") + "/" + app.text("tv_total_calories_val");
    }

    private static void addOns(AppDriver app, String item, String... addOns) {
        app.tapNear("ll_addon", item);
        for (String addOn : addOns) app.tapText(addOn);
        app.tap("btn_done");
    }

    /** The day's order as the backend holds it: each meal's item id and its add-on ids. */
    private static String order(AppDriver app, int fromToday) throws Exception {
        // The token is read from the app's own preferences file (mode 0 is private), so the
        // request runs as the signed-in user.
        String token = app.activity().getSharedPreferences("net.brivaria.enin9diet", 0).getString("API_TOKEN", null);
        // `LocalDate.toString` gives the ISO form yyyy-MM-dd for the `day` parameter, matching the
        // day tapped by `tapDay` with the same offset.
        JSONArray meals = new JSONObject(AppDriver.fetch(app.activity().getString(R.string.base_url) + "/api/v1/user/getOrderUser?api_token="
                + token + "&day=" + LocalDate.now().plusDays(fromToday))).getJSONObject("data").getJSONArray("meals");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < meals.length(); i++) {
            // Only the first category and its first item are read from each meal, so the string
            // describes one chosen item per meal.
            JSONObject item = meals.getJSONObject(i).getJSONArray("categories").getJSONObject(0).getJSONArray("items").getJSONObject(0);
            JSONArray addOns = item.getJSONArray("addons");
            // Meals are separated by spaces and add-on ids by commas, so a meal without add-ons
            // reads like "1[]" and one with two reads like "5[3,7]".
            out.append(i == 0 ? "" : " ").append(item.getString("id")).append("[");
            for (int j = 0; j < addOns.length(); j++) out.append(j == 0 ? "" : ",").append(addOns.getJSONObject(j).getString("id"));
            out.append("]");
        }
        return out.toString();
    }

    @Test
    public void choosesADaysMealsWithAddOnsSavesItAndReopensIt() throws Exception {
        AppDriver app = openDay(5);
        app.tapNear("btn_select", "Vegetable Omelette");
        app.tapNear("btn_select", "Grilled Chicken with Rice");
        app.tapNear("btn_select", "Tuna Salad");
        // The totals cover the three selected items, one from each meal.
        assertEquals("82/32/61/860", totals(app));
        addOns(app, "Grilled Chicken with Rice", "Side Salad", "Fresh Juice");
        app.tap("btn_save");
        assertEquals("Your meals have been saved", app.toast());
        // A successful save leaves the day and returns to the calendar screen.
        assertTrue(app.screen() instanceof MealsCalendarSelection);
        assertEquals("1[] 5[3,7] 12[]", order(app, 5));

        // Reopening the same day checks that the saved selection and add-ons are restored from the
        // backend. An item without add-ons still reads "Add-on".
        tapDay(app, 5);
        assertEquals("Selected", label(app, "Grilled Chicken with Rice", R.id.btn_select));
        assertEquals("Added", label(app, "Grilled Chicken with Rice", R.id.btn_addon));
        assertEquals("Add-on", label(app, "Chicken Machboos", R.id.btn_addon));
        assertEquals("82/32/61/860", totals(app));
    }

    @Test
    public void showsAPastDaysMealsReadOnlyAndOpensAnItemsRating() {
        // Yesterday opens `PrevDayMeals` rather than the editable day screen.
        AppDriver app = openDay(-1);
        View screen = app.screen().getView();
        assertTrue(app.screen() instanceof PrevDayMeals);
        assertTrue(app.shows("Beef Kofta with Bulgur"));
        assertFalse(page(app, "Tuna Salad").findViewById(R.id.btn_select).isShown());
        // The save button and the totals panel are both hidden, so nothing can be changed or
        // saved.
        assertFalse(screen.findViewById(R.id.btn_save).isShown() || screen.findViewById(R.id.ll_totals_panel).isShown());
        // Tapping an item's picture opens its rating screen with that item's title.
        app.tapNear("iv_pic", "Tuna Salad");
        assertTrue(app.screen() instanceof RateFood);
        assertEquals("Tuna Salad", app.text("tv_meal_item_title"));
    }

    @Test
    public void showsAPackagesMealsWithoutSaveOrTotals() {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        // A package menu is reached through "Demo menu" without opening the user's own calendar,
        // and it lists its meals without select, save or totals.
        app.tapText("Demo menu");
        app.tapText("Keto Fit");
        tapDay(app, 6);
        View screen = app.screen().getView();
        assertEquals("View Meals", app.text("toolbar_title"));
        assertEquals("Keto Fit", app.text("tv_package_name"));
        assertTrue(app.shows("Fruit Cup"));
        assertFalse(page(app, "Fruit Cup").findViewById(R.id.btn_select).isShown());
        assertFalse(screen.findViewById(R.id.btn_save).isShown() || screen.findViewById(R.id.ll_totals_panel).isShown());
    }

    @Test
    public void oneItemPerMealAndAddOnsGoWithTheItemAfterItsPageIsRebuilt() throws Exception {
        AppDriver app = openDay(5);
        app.tapNear("btn_select", "Vegetable Omelette");
        app.tapNear("btn_select", "Grilled Chicken with Rice");
        app.tapNear("btn_select", "Tuna Salad");
        // A second item in a meal that already has one is refused with a toast, and the totals
        // stay those of the first three.
        app.tapNear("btn_select", "Chicken Machboos");
        assertEquals(app.activity().getString(R.string.prev_item_already_selected), app.toast());
        assertEquals("82/32/61/860", totals(app));
        // add-ons of a deselected item are not sent when it is chosen again
        addOns(app, "Vegetable Omelette", "Extra Egg White");
        // Tapping select twice deselects the omelette and chooses it again, which drops the Extra
        // Egg White picked before.
        app.tapNear("btn_select", "Vegetable Omelette");
        app.tapNear("btn_select", "Vegetable Omelette");
        addOns(app, "Grilled Chicken with Rice", "Hummus");
        // Switching to another category tab and back rebuilds the chicken page; the checks after
        // it show the selection and add-on survive that.
        app.tapText("Fish");
        app.tapText("Chicken");
        assertEquals("Selected", label(app, "Grilled Chicken with Rice", R.id.btn_select));
        assertEquals("Added", label(app, "Grilled Chicken with Rice", R.id.btn_addon));
        addOns(app, "Grilled Chicken with Rice", "Side Salad");
        app.tap("btn_save");
        // Item 5 keeps the add-on chosen before the rebuild plus the one chosen after it, and item
        // 1 is sent with none.
        assertEquals("1[] 5[3,6] 12[]", order(app, 5));
    }

    @Test
    public void aSavedDaysTotalsAndAddOnsFollowChanges() throws Exception {
        AppDriver app = openDay(4);
        // A day with a saved order opens with its totals and add-on labels already filled in.
        assertEquals("76/44/30/830", totals(app));
        assertEquals("Add-on", label(app, "Grilled Hamour with Quinoa", R.id.btn_addon));
        // Salmon's saved add-ons are Side Salad and Tahini Sauce: one tap clears the first
        addOns(app, "Salmon with Vegetables", "Side Salad", "Extra Rice");
        // Switching from Soups to Salads brings up the page holding the Caesar salad.
        app.tapText("Soups");
        app.tapText("Salads");
        app.tapNear("btn_select", "Chicken Caesar Salad");
        // Selecting the Caesar salad changes the totals from 76/44/30/830 to 48/30/18/540. Tapping
        // it again returns them exactly, so the saved order keeps its items.
        assertEquals("48/30/18/540", totals(app));
        app.tapNear("btn_select", "Chicken Caesar Salad");
        assertEquals("76/44/30/830", totals(app));
        app.tap("btn_save");
        // Item 8 is sent with two add-ons, the saved one left set plus Extra Rice.
        assertEquals("1[] 8[4,5] 11[]", order(app, 4));
    }

    @Test
    public void ratingAnItemUpdatesThatItemsStars() {
        AppDriver app = openDay(6);
        // Rating from the day screen returns to `DayMeals`, and only the rated item's stars
        // change; another item keeps its 4.
        app.tapNear("iv_pic", "Boiled Eggs with Avocado");
        ((RatingBar) app.find("rb_rating")).setRating(3);
        app.tap("btn_submit");
        assertTrue(app.screen() instanceof DayMeals);
        assertEquals(3f, ((RatingBar) page(app, "Boiled Eggs with Avocado").findViewById(R.id.rb_rating)).getRating(), 0);
        assertEquals(4f, ((RatingBar) page(app, "Grilled Chicken with Rice").findViewById(R.id.rb_rating)).getRating(), 0);
    }

    private static String item(String id, String title, String rating) {
        // Every item gets the same nutrition values and an empty photo, so only id, title and
        // rating differ between items.
        return "{\"id\":\"" + id + "\",\"titleAr\":\"" + title + "\",\"titleEn\":\"" + title + "\",\"active\":\"1\",\"protien\":\"10\",\"fat\":\"5\",\"carb\":\"20\",\"calories\":\"200\","
                + "\"photo\":\"\",\"detailsAr\":\"\",\"detailsEn\":\"\",\"category_id\":\"1\",\"rating\":\"" + rating + "\",\"addons\":[]}";
    }

    private static String meal(String id, String title, String items) {
        String category = "{\"id\":\"" + id + "\",\"titleAr\":\"C\",\"titleEn\":\"C\",\"ordering\":\"1\",\"active\":\"1\",\"meal_id\":\"" + id + "\",\"items\":[" + items + "]}";
        // A null `items` gives an empty categories array, the meal-without-items case the last
        // test needs.
        return "{\"id\":\"" + id + "\",\"titleAr\":\"" + title + "\",\"titleEn\":\"" + title + "\",\"ordering\":\"1\",\"active\":\"1\","
                + "\"pivot\":{\"package_id\":\"1\",\"meal_id\":\"" + id + "\"},\"categories\":[" + (items == null ? "" : category) + "]}";
    }

    /** A server whose day has a meal of two items, a meal of one, and a meal without items. */
    @Test
    public void aMealWithoutItemsAndRatingAPastDaysSecondItem() throws Exception {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.tapText("My food menu");
        app.tap("btn_save");
        // The backend's answer is replaced by a day built from `meal` and `item`. The opened day
        // then shows exactly that payload.
        AppDriver.backendAnswers(200, "{\"status\":200,\"message\":\"Thanks\",\"data\":{\"prefix_photo_addons\":\"\",\"prefix_photo_item\":\"\",\"meals\":["
                + meal("1", "Breakfast", item("1", "Eggs A", "4") + "," + item("2", "Eggs B", "4")) + ","
                + meal("2", "Lunch", item("5", "Chicken C", "4")) + "," + meal("4", "Snack", null) + "]}}");
        tapDay(app, 5);
        // The meal without items, "Snack", must still be listed on both the future and the past
        // day screens.
        assertTrue(app.screen() instanceof DayMeals && app.shows("Snack"));
        app.back();
        tapDay(app, -1);
        assertTrue(app.screen() instanceof PrevDayMeals && app.shows("Snack"));
        // The second item of the first meal is rated, so the checks catch a rating landing on the
        // wrong item of a meal.
        app.tapNear("iv_pic", "Eggs B");
        ((RatingBar) app.find("rb_rating")).setRating(2);
        app.tap("btn_submit");
        assertEquals(2f, ((RatingBar) page(app, "Eggs B").findViewById(R.id.rb_rating)).getRating(), 0);
        assertEquals(4f, ((RatingBar) page(app, "Chicken C").findViewById(R.id.rb_rating)).getRating(), 0);
    }
}

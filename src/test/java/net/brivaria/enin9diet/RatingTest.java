package net.brivaria.enin9diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /** Job 16: Rate food lists the foods of every page; a rating is posted and its row follows. */
    @Test
    public void ratesAFoodFromTheList() {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.menu("Rate food");
        Fragment list = app.screen();
        assertEquals(9, count(app));
        app.tapText("Beef Kofta with Bulgur");
        app.rate("rb_rating", 2);
        app.tap("btn_submit");
        assertEquals("Thank you for your rating", app.toast());
        assertSame(list, app.screen());
        assertEquals(2f, ((RatingBar) row(app, "Beef Kofta with Bulgur").findViewById(R.id.rb_rating)).getRating(), 0);
        app.menu("Rate food");
        assertEquals("1", ((TextView) row(app, "Beef Kofta with Bulgur").findViewById(R.id.tv_rate_count)).getText());
    }

    /** Job 17: a scanned code opens the food's nutrition, where it can be rated; an unknown code finds nothing. */
    @Test
    public void scansAFoodCodeAndRatesIt() throws Exception {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.menu("Scan food");
        app.scan("ITEM-5");
        assertEquals(app.activity().getString(R.string.nutritional_values), app.text("toolbar_title"));
        assertEquals("Grilled Chicken with Rice", app.text("tv_meal_item_title"));
        assertEquals("420", app.text("tv_calories_val"));
        assertEquals("4.0 / 5", app.text("tv_rating_val"));
        app.rate("rb_rating", 5);
        app.tap("btn_submit");
        assertTrue(app.screen() instanceof QRScanner);
        app.scan("ITEM-5");
        assertEquals("4.5 / 5", app.text("tv_rating_val"));
        app.back();
        app.scan("NO-SUCH-FOOD");
        assertEquals(app.activity().getString(R.string.no_records_found), app.toast());
    }

    /** An untouched bar hands back the rating shown, and a list shown again does not repeat its rows. */
    @Test
    public void untouchedRatingAndListShownAgain() {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.menu("Rate food");
        ((RecyclerView) app.find("rv_rating")).scrollToPosition(6);
        app.settle();
        app.tapText("Vegetable Omelette");
        assertEquals("4.5 / 5", app.text("tv_rating_val"));
        app.tap("btn_submit");
        assertEquals(4.5f, ((RatingBar) row(app, "Vegetable Omelette").findViewById(R.id.rb_rating)).getRating(), 0);
        app.menu("Notifications");
        app.back();
        assertEquals(9, count(app));
    }

    private static int count(AppDriver app) {
        return ((RecyclerView) app.find("rv_rating")).getAdapter().getItemCount();
    }

    /** The shown row of the rating list whose title is this. */
    private static View row(AppDriver app, String title) {
        View view = app.findText(title);
        while (((View) view.getParent()).getId() != R.id.rv_rating) view = (View) view.getParent();
        return view;
    }
}

/*
 * Covers rating foods two ways: from the "Rate food" list and from a code scanned on the "Scan
 * food" screen. A rating opens the food's nutrition screen, posts the stars on `btn_submit` and
 * returns to the screen it came from. The row or nutrition values shown afterwards are then
 * checked. Other tests cover failure paths: replies arriving after the user left or while the app
 * is in the background, server errors and non-JSON pages, and a denied camera permission. `qr`
 * draws a real code image for the scanner view.
 */
package net.brivaria.enin9diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /** Rate food lists the foods of every page; a rating is posted and its row follows. */
    @Test
    public void ratesAFoodFromTheList() {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.menu("Rate food");
        Fragment list = app.screen();
        // The list holds nine foods in all, gathered from every page the backend returns.
        assertEquals(9, count(app));
        app.tapText("Beef Kofta with Bulgur");
        app.rate("rb_rating", 2);
        app.tap("btn_submit");
        assertEquals("Thank you for your rating", app.toast());
        // After submitting, the same list fragment is shown again rather than a new one, and its
        // row shows the new stars.
        assertSame(list, app.screen());
        assertEquals(2f, ((RatingBar) row(app, "Beef Kofta with Bulgur").findViewById(R.id.rb_rating)).getRating(), 0);
        app.menu("Rate food");
        // Reopening the list shows the rating count the backend now reports for that food, "1".
        assertEquals("1", ((TextView) row(app, "Beef Kofta with Bulgur").findViewById(R.id.tv_rate_count)).getText());
    }

    /** A scanned code opens the food's nutrition, where it can be rated; an unknown code finds nothing. */
    @Test
    public void scansAFoodCodeAndRatesIt() throws Exception {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.menu("Scan food");
        app.scan("ITEM-5");
        assertEquals(app.activity().getString(R.string.nutritional_values), app.text("toolbar_title"));
        assertEquals("Grilled Chicken with Rice", app.text("tv_meal_item_title"));
        assertEquals("420", app.text("tv_calories_val"));
        // Before rating, the food shows "4.0 / 5"; after a 5 is posted and the code is scanned
        // again it shows "4.5 / 5".
        assertEquals("4.0 / 5", app.text("tv_rating_val"));
        app.rate("rb_rating", 5);
        app.tap("btn_submit");
        assertTrue(app.screen() instanceof QRScanner);
        app.scan("ITEM-5");
        assertEquals("4.5 / 5", app.text("tv_rating_val"));
        app.back();
        // A code matching no food shows the no-records toast.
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
        // Submitting without touching the bar posts the rating already shown, 4.5.
        app.tap("btn_submit");
        assertEquals(4.5f, ((RatingBar) row(app, "Vegetable Omelette").findViewById(R.id.rb_rating)).getRating(), 0);
        // Leaving the list and coming back must not append the rows again, so the count stays
        // nine.
        app.menu("Notifications");
        app.back();
        assertEquals(9, count(app));
    }

    /** A rating left before its reply, one answered in the background, and a failed rating. */
    @Test
    public void ratingLeftOrFailing() throws Exception {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.menu("Rate food");
        Fragment list = app.screen();
        app.tapText("Beef Kofta with Bulgur");
        // `performClick` posts the rating, and `back` leaves before the reply is handled; the list
        // must still be the screen shown afterwards.
        app.find("btn_submit").performClick();
        app.back();
        assertSame(list, app.screen());
        app.tapText("Beef Kofta with Bulgur");
        AccountsTest.tapInTheBackground(app, "btn_submit");
        assertSame(list, app.screen());
        app.tapText("Beef Kofta with Bulgur");
        AppDriver.backendAnswers(500, "<html>Server error</html>");
        app.tap("btn_submit");
        app.assertFailureTold();
    }

    /** A rating list answered by a page that is not JSON. */
    @Test
    public void ratingListNotJson() throws Exception {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        AppDriver.backendAnswers(200, "<html>Maintenance</html>");
        app.menu("Rate food");
        app.assertFailureTold();
    }

    /** The camera denied is asked for once; a lookup answered after the app went away or failing. */
    @Test
    public void scannerDeniedLeftOrFailing() throws Exception {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        // With the camera denied, the permission request made on opening the scanner is recorded.
        shadowOf(app.activity().getApplication()).denyPermissions(Manifest.permission.CAMERA);
        app.menu("Scan food");
        Object asked = shadowOf(app.activity()).getLastRequestedPermission();
        app.activities.peek().pause().resume();
        // The same request object after pause and resume shows the app asked only once.
        assertSame(asked, shadowOf(app.activity()).getLastRequestedPermission());

        shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.activities.peek().pause().resume();
        synchronized (AppDriver.server) { // the server answers once the app is in the background
            ((CodeScannerView) app.find("scanner_view")).showPicture(qr("ITEM-5"));
            app.activities.peek().pause().stop();
        }
        app.settle();
        // After the reply is handled in the background, restarting shows the looked-up food's
        // nutrition.
        app.activities.peek().restart().resume();
        app.settle();
        assertEquals("Grilled Chicken with Rice", app.text("tv_meal_item_title"));

        app.back();
        AppDriver.backendAnswers(500, "<html>Server error</html>");
        app.scan("ITEM-5");
        app.assertFailureTold();
    }

    private static Bitmap qr(String text) throws Exception {
        // The code is encoded into a 200 by 200 matrix, matching the bitmap drawn from it.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            // Each set matrix cell becomes a black pixel and each clear one white, giving an image
            // the scanner can decode.
            for (int y = 0; y < 200; y++) picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return picture;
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

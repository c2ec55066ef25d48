/*
 * Exercises the profile screen opened from the drawer, signed in as one account whose stored
 * details the assertions expect. Each test edits personal info, addresses or the photo through the
 * screen. It then checks the values written to shared preferences through `AccountsTest.prefs`,
 * the toast shown, and what the drawer displays. Failure cases swap the backend's answer with
 * `backendAnswers` before the save, so the requests made after it fail.
 */
package net.brivaria.enin9diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;

/** The profile, from the drawer's Profile option. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static AppDriver openProfile() {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.menu("Profile");
        return app;
    }

    private static String selected(AppDriver app, String spinner) {
        // `String.valueOf` turns the selected item into text, so a placeholder entry compares as
        // its label.
        return String.valueOf(((Spinner) app.find(spinner)).getSelectedItem());
    }

    @Test
    public void profileShowsTheStoredUserWithItsAreas() {
        AppDriver app = openProfile();
        assertTrue(app.screen() instanceof EditProfile);
        assertEquals("Ahmad Khaled", app.text("et_username"));
        assertEquals("92", app.text("et_weight"));
        assertEquals(app.activity().getString(R.string.male), selected(app, "sp_gender"));
        assertEquals("Shuwaikh", selected(app, "ss_areas_weekday"));
        assertEquals("5", app.text("et_block_weekday"));
        // The weekend address fields are behind a toggle and are checked only after it is tapped.
        app.tap("tv_weekend_toggle");
        assertEquals("Jabriya", selected(app, "ss_areas_weekend"));
        assertEquals("3", app.text("et_block_weekend"));
    }

    @Test
    public void savingPersonalInfoStoresItAndTheDrawerNameFollows() {
        AppDriver app = openProfile();
        app.tap("iv_edit_personal_info");
        app.type("et_username", "Ahmad K");
        app.type("et_weight", "90");
        app.pick("sp_gender", app.activity().getString(R.string.female));
        app.tap("btn_save_personal_info");
        assertEquals("Your personal information has been saved", app.toast());
        // The saved values are read back from preferences, which is where the rest of the app
        // takes the user's details.
        SharedPreferences prefs = AccountsTest.prefs(app);
        assertEquals("Ahmad K", prefs.getString("USERNAME", null));
        assertEquals("90", prefs.getString("WEIGHT", null));
        // Opening the drawer shows its header name, which must already follow the new username.
        app.tap("fl_drawer");
        assertEquals("Ahmad K", app.text("tv_name"));
        app.menu("Profile");
        assertEquals(app.activity().getString(R.string.female), selected(app, "sp_gender"));
    }

    @Test
    public void savingAnAddressWithAnAreaSearchedAndPicked() {
        AppDriver app = openProfile();
        app.tap("tv_weekend_toggle");
        app.tap("iv_edit_address_info");
        app.tap("ss_areas_weekend");
        // An uppercase query still leaves "Salmiya" to tap. `settle` lets the filtered list update
        // before "Kuwait City" is checked as gone.
        app.type("et_search", "SALM");
        app.settle();
        assertFalse(app.shows("Kuwait City"));
        app.tapText("Salmiya");
        app.type("et_block_weekend", "9");
        app.tap("btn_save_address_info");
        assertEquals("Your addresses have been saved", app.toast());
        SharedPreferences prefs = AccountsTest.prefs(app);
        // The weekend address is stored under `AREA_ID`/`BLOCK` and the untouched weekday one
        // under `AREA_WORK_ID`/`BLOCK_WORK`, so the weekday Shuwaikh block 5 stays 8 and 5.
        assertEquals("2", prefs.getString("AREA_ID", null));
        assertEquals("9", prefs.getString("BLOCK", null));
        assertEquals("8", prefs.getString("AREA_WORK_ID", null));
        assertEquals("5", prefs.getString("BLOCK_WORK", null));
    }

    @Test
    public void weekendSameAsWeekdaySendsTheWeekdayAddressForBoth() {
        AppDriver app = openProfile();
        app.tap("iv_edit_address_info");
        app.tap("tv_same_address_toggle");
        app.tap("btn_save_address_info");
        SharedPreferences prefs = AccountsTest.prefs(app);
        // With the flag "1", the weekday area 8, block 5, street 40 and house 7 are written into
        // the weekend keys too.
        assertEquals("1", prefs.getString("IS_WEEKEND_ADDRESS_SAME", null));
        assertEquals("8", prefs.getString("AREA_ID", null));
        assertEquals("5", prefs.getString("BLOCK", null));
        assertEquals("40", prefs.getString("STREET", null));
        assertEquals("7", prefs.getString("HOUSE_NUMBER", null));
    }

    @Test
    public void sameAddressNeedsTheWeekdayAddressAndTurningItOffClearsTheWeekend() {
        AppDriver app = openProfile();
        app.tap("iv_edit_address_info");
        // With the weekday block emptied, turning "same address" on is refused with the
        // required-block toast.
        app.type("et_block_weekday", "");
        app.tap("tv_same_address_toggle");
        assertEquals(app.activity().getString(R.string.block_weekday_is_required), app.toast());
        app.type("et_block_weekday", "5");
        // Turning the toggle on and off again leaves the weekend fields empty rather than holding
        // the copied weekday values.
        app.tap("tv_same_address_toggle");
        app.tap("tv_same_address_toggle");
        app.tap("tv_weekend_toggle");
        assertEquals("", app.text("et_block_weekend"));
        assertEquals("", app.text("et_name_weekend"));
    }

    @Test
    public void changingThePhotoBlursItUploadsItAndStoresItsUrl() throws Exception {
        AppDriver app = openProfile();
        app.tap("iv_select_img");
        app.tapText(app.activity().getString(R.string.camera_button_text));
        // The camera choice starts an image-capture intent for a result, which `takePicture` then
        // answers.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, app.pendingForResult.getAction());
        app.takePicture();
        assertEquals("Your photo has been updated", app.toast());
        assertNotNull(((ImageView) app.find("iv_back_img")).getDrawable());

        String token = AccountsTest.prefs(app).getString("API_TOKEN", null);
        // No log line may contain the API token while the photo is uploaded.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
        String url = AccountsTest.prefs(app).getString("PROFILE_IMAGE", "");
        assertTrue(url, url.endsWith("/media/users/2-1.png"));
        // Only the path of the stored URL is kept and put on `base_url`, so the picture is fetched
        // from the test backend whichever host the URL names.
        String served = app.activity().getString(R.string.base_url) + Uri.parse(url).getPath();
        try (InputStream in = new URL(served).openStream()) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            // The served picture is 64 pixels wide, the width `photoWidth` then expects on screen.
            assertEquals(64, picture.getWidth());
        }
        // The profile and the drawer show the stored photo, loaded from the backend.
        app.menu("Home");
        app.menu("Profile");
        assertTrue(app.screen() instanceof EditProfile);
        assertEquals(64, photoWidth(app));
        app.tap("fl_drawer");
        assertEquals(64, photoWidth(app));
    }

    private static int photoWidth(AppDriver app) {
        // The cast requires the image view to hold a `BitmapDrawable`, which is the case once the
        // photo has loaded.
        return ((BitmapDrawable) ((ImageView) app.find("iv_profile")).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void savingWithNoGenderChosenLeavesItUnset() {
        // A newly signed-up account has no gender, so the spinner shows the choose-gender entry.
        AppDriver app = AccountsTest.signUpTyped();
        app.tap("btn_signup");
        app.menu("Profile");
        assertEquals(app.activity().getString(R.string.choose_gender), selected(app, "sp_gender"));
        app.tap("iv_edit_personal_info");
        app.type("et_username", "Sara");
        app.tap("btn_save_personal_info");
        assertEquals("Sara", AccountsTest.prefs(app).getString("USERNAME", null));
        // Saving with that entry still selected stores `SEX` as an empty string, not the
        // placeholder label.
        assertEquals("", AccountsTest.prefs(app).getString("SEX", null));
    }

    @Test
    public void failedSavesAndPhotoUploadAreTold() throws Exception {
        AppDriver app = openProfile();
        // From here every request fails with status 500, so each of the three saves below must
        // report the failure.
        AppDriver.backendAnswers(500, "<html>Server error</html>");
        app.tap("iv_edit_personal_info");
        app.tap("btn_save_personal_info");
        app.assertFailureTold();
        app.tap("iv_edit_address_info");
        app.tap("btn_save_address_info");
        app.assertFailureTold();
        app.tap("iv_select_img");
        app.tapText(app.activity().getString(R.string.camera_button_text));
        app.takePicture();
        app.assertFailureTold();
    }

    @Test
    public void aSaveAnsweredWhileInTheBackgroundIsKept() {
        AppDriver app = openProfile();
        app.tap("iv_edit_personal_info");
        app.type("et_username", "Ahmad K");
        // The save is answered while the app is in the background, yet the toast, the stored name
        // and the profile screen are all still there afterwards.
        AccountsTest.tapInTheBackground(app, "btn_save_personal_info");
        assertEquals("Your personal information has been saved", app.toast());
        assertEquals("Ahmad K", AccountsTest.prefs(app).getString("USERNAME", null));
        assertTrue(app.screen() instanceof EditProfile);
    }
}

/*
 * Robolectric tests that work the account screens through AppDriver as a user would, against the
 * local backend server that AppDriver starts. They check toasts, the screen on top, stored
 * preferences and, through loginStatus, what the backend now accepts. Every test and every attempt
 * begins with AppDriver.start(), which calls the server's reset. The failure tests pass
 * signInTyped, signUpTyped or changePasswordTyped into failedThenLeft, which swaps in an
 * error-page server with AppDriver.backendAnswers and relies on the next start() to restart the
 * backend.
 */
package net.brivaria.enin9diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Supplier;

/** Sign in, sign up, forgot password, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    static SharedPreferences prefs(AppDriver app) {
        // The same file that signInTyped clears; the tests read LOGGED_IN_STATUS, EMAIL,
        // MOBILE_NUMBER and DEVICETOKEN from it and seed FCM_TOKEN into it.
        return app.activity().getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE);
    }

    /** The status the backend answers a sign-in with. */
    private static int loginStatus(String mobile, String password) throws Exception {
        // Uses AppDriver.server's port, so an earlier start() is needed; setting doOutput and
        // writing to the output stream makes HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.server.port() + "/api/v1/user/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("mobile_number", mobile).put("password", password).toString().getBytes("UTF-8"));
        // getInputStream throws for HTTP error codes, so this returns only on a non-error reply,
        // and the test then compares the status field inside the JSON. The \A delimiter makes
        // next() return the whole body as one token.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getInt("status");
        }
    }

    private static void assertToast(AppDriver app, int stringId) {
        assertEquals(app.activity().getString(stringId), app.toast());
    }

    @Test
    public void signInStoresTheProfileAndOpensHomeWithTheMenuRefreshed() {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "wrong");
        assertEquals("Wrong mobile number or password", app.toast());
        assertTrue(app.screen() instanceof SignInFragment);

        app.signIn("50000002", "active1234");
        assertTrue(app.screen() instanceof QuickView);
        assertEquals(1, prefs(app).getInt("LOGGED_IN_STATUS", 0));
        assertEquals("ahmad@mail.example", prefs(app).getString("EMAIL", null));
        // The drawer header shows the full name from the stored profile, so this checks that the
        // reply reached the drawer as well as the preferences.
        app.tap("fl_drawer");
        assertEquals("Ahmad Khaled", app.text("tv_name"));
    }

    @Test
    public void signUpWithTheTermsTickedOpensHome() throws Exception {
        AppDriver app = AppDriver.start();
        app.tap("tv_signup");
        app.tap("tv_terms");
        // tv_terms opens About with the terms text, and back returns to the sign-up form, where
        // the fields are then filled.
        assertTrue(app.screen() instanceof About);
        assertEquals(app.activity().getString(R.string.about_terms_and_conditions), app.text("tv_text"));
        app.back();

        app.type("et_mobile", "50000001");
        app.type("et_password", "pass5678");
        app.type("et_confirm_password", "pass5678");
        app.tap("iv_terms");
        app.tap("btn_signup");
        // 50000001 is already registered on the backend, so this tap must be refused and leave the
        // form; only the mobile field is retyped afterwards, while the passwords and the ticked
        // terms stay.
        assertEquals("This mobile number is already registered", app.toast());
        assertTrue(app.screen() instanceof SignUpFragment);

        app.type("et_mobile", "51234567");
        app.tap("btn_signup");
        assertTrue(app.screen() instanceof QuickView);
        assertEquals("51234567", prefs(app).getString("MOBILE_NUMBER", null));
        // Proves the account was created on the backend, not only stored on the device.
        assertEquals(200, loginStatus("51234567", "pass5678"));
    }

    @Test
    public void forgotPasswordVerifiesTheNumberBySmsAndSetsANewPassword() {
        AppDriver app = AppDriver.start();
        app.tap("btn_forgot_password");
        app.type("et_mobile", "59999999");
        app.tap("btn_forgot_password");
        assertEquals("No account is registered with this mobile number", app.toast());

        app.type("et_mobile", "50000001");
        app.tap("btn_forgot_password");
        assertTrue(app.activity() instanceof FirebasePhoneAuthentication);
        app.type("et_code", "abc");
        app.tap("btn_verify");
        assertToast(app, R.string.phone_auth_wrong_code);
        // smsCode takes the last word of the latest log line under the PhoneAuthService tag.
        app.type("et_code", AppDriver.smsCode());
        app.tap("btn_verify");
        app.type("et_password", "fresh5678");
        app.type("et_confirm_password", "fresh5678");
        app.tap("btn_save");

        // Saving finishes the verification activity; followActivities pops it and resumes
        // MainActivity, where the new password is then tried.
        assertTrue(app.activity() instanceof MainActivity);
        app.tap("btn_signin");
        app.signIn("50000001", "fresh5678");
        assertTrue(app.screen() instanceof QuickView);
    }

    @Test
    public void changePasswordFromTheProfile() throws Exception {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.menu("Profile");
        app.tap("et_change_password");
        app.type("et_current_password", "wrong");
        app.type("et_new_password", "new5678");
        app.type("et_confirm_password", "new5678");
        app.tap("btn_change_password");
        assertEquals("The current password is wrong", app.toast());
        assertTrue(app.screen() instanceof ChangePassword);

        app.type("et_current_password", "active1234");
        app.tap("btn_change_password");
        assertTrue(app.screen() instanceof EditProfile);
        // The backend answers 200 to the new password, so the change reached it.
        assertEquals(200, loginStatus("50000002", "new5678"));
    }

    @Test
    public void theFailedFirebaseTokenRequestIsLoggedAndTheSavedTokenIsSent() {
        AppDriver app = AppDriver.start();
        // A token saved before sign-up must reach DEVICETOKEN even though fetching a fresh one
        // fails.
        prefs(app).edit().putString("FCM_TOKEN", "savedToken1").commit();
        app.tap("tv_signup");
        app.type("et_mobile", "51234567");
        app.type("et_password", "pass5678");
        app.type("et_confirm_password", "pass5678");
        app.tap("iv_terms");
        app.tap("btn_signup");
        assertEquals("savedToken1", prefs(app).getString("DEVICETOKEN", null));
        // one failure each for the sign-in and the sign-up screen
        int failures = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DEBUGAPI")) {
            // A log entry counts only if it carries the exception, not just the message.
            if (item.msg.equals("getInstanceId failed") && item.throwable != null) failures++;
        }
        assertEquals(2, failures);
    }

    @Test
    public void emptyFieldsAndMismatchedPasswordsAreRefused() {
        AppDriver app = AppDriver.start();
        app.tap("btn_signin");
        // The order of the toasts below pins the order of the checks: mobile, password, confirm
        // password, match, then terms; moving a check in the app changes which toast comes first.
        assertToast(app, R.string.mobile_is_required);
        app.type("et_mobile", "50000002");
        app.tap("btn_signin");
        assertToast(app, R.string.password_is_required);

        app.tap("tv_signup");
        app.tap("btn_signup");
        assertToast(app, R.string.mobile_is_required);
        app.type("et_mobile", "51234567");
        app.tap("btn_signup");
        assertToast(app, R.string.password_is_required);
        app.type("et_password", "pass5678");
        app.tap("btn_signup");
        assertToast(app, R.string.confirm_password_is_required);
        app.type("et_confirm_password", "pass5679");
        app.tap("btn_signup");
        assertToast(app, R.string.confirm_password_and_password_dont_match);
        app.type("et_confirm_password", "pass5678");
        app.tap("btn_signup");
        assertToast(app, R.string.please_accept_terms_conditions);
        assertTrue(app.screen() instanceof SignUpFragment);

        app.tap("btn_signin");
        app.tap("btn_forgot_password");
        app.tap("btn_forgot_password");
        assertToast(app, R.string.mobile_is_required);
        app.type("et_mobile", "50000002");
        app.tap("btn_forgot_password");
        app.type("et_code", AppDriver.smsCode());
        app.tap("btn_verify");
        app.tap("btn_save");
        assertToast(app, R.string.please_enter_password);
        app.type("et_password", "fresh5678");
        app.type("et_confirm_password", "fresh5679");
        app.tap("btn_save");
        assertToast(app, R.string.confirm_password_and_password_dont_match);
        assertTrue(app.activity() instanceof FirebasePhoneAuthentication);
    }

    @Test
    public void changePasswordRefusesEmptyFieldsAndAMismatch() {
        AppDriver app = AppDriver.start();
        app.signIn("50000002", "active1234");
        app.menu("Profile");
        app.tap("et_change_password");
        // The same ordering rule for change password: current, new, confirm, then match.
        app.tap("btn_change_password");
        assertToast(app, R.string.current_password_required);
        app.type("et_current_password", "active1234");
        app.tap("btn_change_password");
        assertToast(app, R.string.new_password_required);
        app.type("et_new_password", "new5678");
        app.tap("btn_change_password");
        assertToast(app, R.string.confirm_password_required);
        app.type("et_confirm_password", "new5679");
        app.tap("btn_change_password");
        assertToast(app, R.string.new_confirm_password_dont_match);
        assertTrue(app.screen() instanceof ChangePassword);
    }

    /** Taps this button, and the app is closed before the reply comes. */
    static void tapAndClose(AppDriver app, String button) {
        // performClick without settle, so the request is still in flight when the activity is
        // destroyed; nothing is asserted afterwards, so the step passes if settle() returns
        // without throwing.
        app.find(button).performClick();
        app.activities.peek().pause().stop().destroy();
        app.settle();
    }

    /** Taps this button and puts the app in the background until the reply has come. */
    static void tapInTheBackground(AppDriver app, String button) {
        app.find(button).performClick();
        // Saving state before stop is what the platform does when an app goes to the background;
        // the first settle lets the reply arrive while stopped, and the second lets the resumed
        // screen act on it.
        app.activities.peek().pause().saveInstanceState(new Bundle()).stop();
        app.settle();
        app.activities.peek().restart().resume();
        app.settle();
    }

    /**
     * Fills a form and taps its button three ways: an HTTP 500 and an error page are told and keep
     * the form; a reply after the app closed is dropped; one that comes while the app is in the
     * background is taken. Returns the app of that last tap.
     */
    private static AppDriver failedThenLeft(Supplier<AppDriver> typed, String button, Class<?> form) throws Exception {
        // A 500 tests an HTTP error; a 200 with an HTML body tests a success status whose body is
        // not the JSON the app expects. Both must show request_failed, close the dialog and keep
        // the form.
        for (int status : new int[]{500, 200}) {
            AppDriver app = typed.get();
            // Called after typed.get(), whose start() has just restarted the backend, so only this
            // tap meets the error page.
            AppDriver.backendAnswers(status, "<html>Server error</html>");
            app.tap(button);
            app.assertFailureTold();
            assertTrue(form.isInstance(app.screen()));
        }
        // Each typed.get() calls start() again, which stops the error server and starts the
        // backend on its port, so the closed and background taps reach the backend.
        tapAndClose(typed.get(), button);
        AppDriver app = typed.get();
        tapInTheBackground(app, button);
        return app;
    }

    /** Starts signed out and fills in the sign-in form. */
    private static AppDriver signInTyped() {
        // No activity exists yet, so the application from RuntimeEnvironment opens the
        // preferences; they are cleared before start() builds MainActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("net.brivaria.enin9diet", Context.MODE_PRIVATE).edit().clear().commit();
        AppDriver app = AppDriver.start();
        app.type("et_mobile", "50000002");
        app.type("et_password", "active1234");
        return app;
    }

    @Test
    public void signInTellsAFailedRequestAndTakesAReplyThatComesAfterLeaving() throws Exception {
        AppDriver app = failedThenLeft(AccountsTest::signInTyped, "btn_signin", SignInFragment.class);
        assertTrue(app.screen() instanceof QuickView);
    }

    /** Starts signed out and fills in the sign-up form. */
    static AppDriver signUpTyped() {
        // Built on signInTyped, so preferences are cleared here too; the sign-up form has its own
        // et_mobile, which find reaches because only the top screen of content_container is
        // searched.
        AppDriver app = signInTyped();
        app.tap("tv_signup");
        app.type("et_mobile", "51234567");
        app.type("et_password", "pass5678");
        app.type("et_confirm_password", "pass5678");
        app.tap("iv_terms");
        return app;
    }

    @Test
    public void signUpTellsAFailedRequestAndTakesAReplyThatComesAfterLeaving() throws Exception {
        AppDriver app = failedThenLeft(AccountsTest::signUpTyped, "btn_signup", SignUpFragment.class);
        assertTrue(app.screen() instanceof QuickView);
    }

    /** Starts signed in, opens Change password and types a valid change. */
    private static AppDriver changePasswordTyped() {
        AppDriver app = signInTyped();
        app.tap("btn_signin");
        app.menu("Profile");
        app.tap("et_change_password");
        app.type("et_current_password", "active1234");
        app.type("et_new_password", "new5678");
        app.type("et_confirm_password", "new5678");
        return app;
    }

    @Test
    public void forgotAndChangePasswordTellAFailedRequestAndTakeAReplyThatComesAfterLeaving() throws Exception {
        AppDriver app = signInTyped();
        app.tap("btn_forgot_password");
        app.type("et_mobile", "50000001");
        // Forgot password gets only the closed-app case and a 200 error page, not the full
        // failedThenLeft run.
        tapAndClose(app, "btn_forgot_password");
        app = signInTyped();
        app.tap("btn_forgot_password");
        app.type("et_mobile", "50000001");
        AppDriver.backendAnswers(200, "<html>Maintenance</html>");
        app.tap("btn_forgot_password");
        app.assertFailureTold();

        // A method reference, so each attempt signs in again from a cleared app.
        app = failedThenLeft(AccountsTest::changePasswordTyped, "btn_change_password", ChangePassword.class);
        assertTrue(app.screen() instanceof EditProfile);
        // The last start() inside failedThenLeft restarted the backend, so loginStatus reaches it
        // rather than an error page.
        assertEquals(200, loginStatus("50000002", "new5678"));
    }
}

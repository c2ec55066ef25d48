package net.brivaria.enin9diet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.budiyev.android.codescanner.CodeScannerView;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

/**
 * Runs the app from its start as a user would, for the tests and for StartApp: the backend
 * stand-in, the host's part (the manifest's content providers), MainActivity, then taps, typing
 * and waiting for the backend's answers. Views are named by their id names.
 */
class AppDriver {

    static BackendServer server;
    private static final AtomicInteger inFlight = new AtomicInteger();
    private static RequestQueue listenedQueue;
    private static Field picassoTargets;
    private static HttpServer errorServer;

    final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    final List<String> openedPages = new ArrayList<>();
    Intent pendingForResult;

    static AppDriver start() {
        Activity probe = Robolectric.buildActivity(Activity.class).get();
        if (errorServer != null) {
            errorServer.stop(0);
            errorServer = null;
        }
        server = BackendServer.start(Uri.parse(probe.getString(R.string.base_url)).getPort());
        server.reset();
        Robolectric.setupContentProvider(PicassoProvider.class, "net.brivaria.enin9diet.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "net.brivaria.enin9diet.firebaseinitprovider");
        shadowOf(probe.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A device has a browser for http(s) pages, which AppHelper.openWebPage looks for.
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        shadowOf(probe.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(probe.getPackageManager()).addIntentFilterForActivity(browser, web);
        RequestQueue queue = MySingleton.getInstance(probe).getRequestQueue();
        if (queue != listenedQueue) {
            listenedQueue = queue;
            queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
                @Override
                public void onRequestEvent(Request<?> request, int event) {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
                    if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
                }
            });
        }
        inFlight.set(0);
        AppDriver app = new AppDriver();
        app.activities.push(Robolectric.buildActivity(MainActivity.class).setup());
        app.settle();
        return app;
    }

    Activity activity() {
        return activities.peek().get();
    }

    /** The screen on top of content_container. */
    Fragment screen() {
        return ((MainActivity) activities.getLast().get()).getSupportFragmentManager().findFragmentById(R.id.content_container);
    }

    /** Runs the main looper until no request or picture is in flight and nothing is left to do. */
    void settle() {
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            followActivities();
            if (inFlight.get() <= 0 && !picturesLoading()) {
                quiet++;
            } else {
                quiet = 0;
                sleep(5);
            }
        }
    }

    /** Whether Picasso still has pictures to put into views (its map of targets to loads). */
    private static boolean picturesLoading() {
        try {
            if (picassoTargets == null) {
                picassoTargets = Picasso.class.getDeclaredField("targetToAction");
                picassoTargets.setAccessible(true);
            }
            return !((Map<?, ?>) picassoTargets.get(Picasso.get())).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app's own activities that were asked for, and closes those that finished. */
    private void followActivities() {
        while (activities.size() > 1 && activity().isFinishing()) {
            activities.pop().pause().stop().destroy();
            activities.peek().restart().resume();
        }
        for (Intent intent; (intent = shadowOf(activity()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity().getPackageName())) {
                activities.peek().pause().stop();
                activities.push(Robolectric.buildActivity(classOf(intent), intent).setup());
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                openedPages.add(intent.getDataString());
            } else {
                pendingForResult = intent;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown view with this id name, looked for in the dialogs on top first. */
    View find(String idName) {
        int id = activity().getResources().getIdentifier(idName, "id", activity().getPackageName());
        for (View root : roots(true)) {
            View view = find(root, id, null);
            if (view != null) return view;
        }
        throw new AssertionError("No view " + idName + " on the screen:\n" + describe());
    }

    /** The shown TextView with this text, looked for in the dialogs on top first. */
    View findText(String text) {
        for (View root : roots(true)) {
            View view = find(root, 0, text);
            if (view != null) return view;
        }
        throw new AssertionError("No \"" + text + "\" on the screen:\n" + describe());
    }

    boolean shows(String text) {
        for (View root : roots(true)) {
            if (find(root, 0, text) != null) return true;
        }
        return false;
    }

    /** Depth first from the last child, which is the one drawn on top. */
    private static View find(View view, int id, String text) {
        if (!shown(view)) return null;
        if (text == null ? view.getId() == id : view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= firstShown(group); i--) {
                View found = find(group.getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity's window and the dialogs shown over it. */
    private List<View> roots(boolean topFirst) {
        List<View> roots = new ArrayList<>();
        roots.add(activity().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        }
        if (topFirst) Collections.reverse(roots);
        return roots;
    }

    void tap(String idName) {
        find(idName).performClick();
        settle();
    }

    /** Taps the row or the clickable view that shows this text. */
    void tapText(String text) {
        View view = findText(text);
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            if (child.isClickable()) {
                child.performClick();
                settle();
                return;
            }
        }
        view.performClick();
        settle();
    }

    /** Touches the RatingBar in the middle of its Nth star, as a finger setting N stars would. */
    void rate(String idName, int stars) {
        RatingBar bar = (RatingBar) find(idName);
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + width * (stars - 0.5f) / bar.getNumStars();
        if (bar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) x = bar.getWidth() - x;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        settle();
    }

    /** Chooses the entry showing this text in a Spinner, as a touch on its open list would. */
    void pick(String idName, String text) {
        Spinner spinner = (Spinner) find(idName);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("No \"" + text + "\" in " + idName + ":\n" + describe());
    }

    void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
    }

    String text(String idName) {
        return ((TextView) find(idName)).getText().toString();
    }

    void back() {
        activity().onBackPressed();
        settle();
    }

    /** Opens the drawer menu and taps one of its options. */
    void menu(String option) {
        tap("fl_drawer");
        ListView options = (ListView) find("lv_menu");
        for (int i = 0; i < options.getCount(); i++) {
            // Scrolls to the option, as a small screen may not show the whole list.
            if (option.equals(options.getItemAtPosition(i))) options.setSelection(i);
        }
        settle();
        tapText(option);
    }

    void signIn(String mobile, String password) {
        type("et_mobile", mobile);
        type("et_password", password);
        tap("btn_signin");
    }

    /** Taps a day of the calendar shown, moving month by month to it first. */
    void tapDay(int year, int month, int day) {
        MaterialCalendarView calendar = (MaterialCalendarView) find("mcv_meals_calendar");
        for (int i = 0; i < 36 && calendar.getDayView(CalendarDay.from(year, month, day)) == null; i++) {
            CalendarDay shown = calendar.getCurrentDate();
            boolean later = shown.getYear() * 12 + shown.getMonth() < year * 12 + month;
            (later ? calendar.getNextButton() : calendar.getPreviousButton()).performClick();
            settle();
        }
        calendar.getDayView(CalendarDay.from(year, month, day)).performClick();
        settle();
    }

    /** Shows the scanner a picture of a QR code holding this text. */
    void scan(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ((CodeScannerView) find("scanner_view")).showPicture(picture);
        settle();
    }

    /** Answers the camera the app opened with a picture. */
    void takePicture() {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 120, 200));
        shadowOf(activity()).receiveResult(pendingForResult, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        pendingForResult = null;
        settle();
    }

    /**
     * Puts in the backend's place, until the next start(), a server that answers every request
     * with this HTTP status and body, as a proxy's error page would.
     */
    static void backendAnswers(int status, String body) throws IOException {
        int port = errorServer != null ? errorServer.getAddress().getPort() : server.port();
        if (errorServer != null) {
            errorServer.stop(0);
        } else {
            server.stop();
        }
        errorServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        errorServer.createContext("/", exchange -> {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        errorServer.start();
    }

    /** Whether a dialog, such as a request's progress dialog, still shows. */
    static boolean dialogShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) return true;
        }
        return false;
    }

    /** Asserts that the user was told the request failed and that no dialog is left, then forgets the toast. */
    void assertFailureTold() {
        assertEquals(activity().getString(R.string.request_failed), toast());
        assertFalse(dialogShown());
        ShadowToast.reset();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The last SMS code the phone sign-in stand-in wrote to the log. */
    static String smsCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthService");
        String message = logs.get(logs.size() - 1).msg;
        return message.substring(message.lastIndexOf(' ') + 1);
    }

    /** The text of a page the app opened in the browser, as the browser would fetch it. */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /** What the screen shows: the toolbar title, the top screen and the dialogs over it. */
    String describe() {
        StringBuilder out = new StringBuilder();
        for (View root : roots(false)) {
            describe(root, out);
            out.append("----\n");
        }
        return out.toString();
    }

    /** The first child that can show: screens added over others cover those underneath, so only the top one. */
    private static int firstShown(ViewGroup group) {
        return group.getId() == R.id.content_container ? Math.max(group.getChildCount() - 1, 0) : 0;
    }

    private static boolean shown(View view) {
        return view.isShown() && !(view.getId() == R.id.menu_container && !((DrawerLayout) view.getParent()).isDrawerOpen(GravityCompat.START));
    }

    private void describe(View view, StringBuilder out) {
        if (!shown(view)) return;
        String name = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof MaterialCalendarView) {
            CalendarDay month = ((MaterialCalendarView) view).getCurrentDate();
            out.append(name).append(": calendar ").append(month.getYear()).append('-').append(month.getMonth())
                    .append(", selected ").append(((MaterialCalendarView) view).getSelectedDates()).append('\n');
            return;
        }
        if (view instanceof Spinner) {
            out.append(name).append(": [").append(((Spinner) view).getSelectedItem()).append("]\n");
            return;
        }
        if (view instanceof TextView && (((TextView) view).length() > 0 || view instanceof EditText)) {
            out.append(name.isEmpty() ? "" : name + ": ").append(view instanceof EditText ? "[" : "").append(((TextView) view).getText())
                    .append(view instanceof EditText ? "]" : "").append(view instanceof CompoundButton && ((CompoundButton) view).isChecked() ? " (checked)" : "").append('\n');
        } else if (view instanceof RatingBar) {
            out.append(name).append(": ").append(((RatingBar) view).getRating()).append(" stars\n");
        } else if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            out.append(name).append(": ").append(((ProgressBar) view).getProgress()).append("%\n");
        }
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        for (int i = firstShown(group); i < group.getChildCount(); i++) {
            describe(group.getChildAt(i), out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Picks this date in the date picker dialog shown on top and confirms it. */
    void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the view with this id name nearest to a text shown, e.g. the Select button of one item among many. */
    void tapNear(String idName, String text) {
        int id = activity().getResources().getIdentifier(idName, "id", activity().getPackageName());
        for (View view = findText(text); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            View found = find(view, id, null);
            if (found != null) {
                found.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No " + idName + " near \"" + text + "\" on the screen:\n" + describe());
    }
}

package net.brivaria.enin9diet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, the host here (README): opens MainActivity against the
 * backend stand-in, prints what the screen shows, then runs the commands of -Dinput (separated by
 * ";") and prints the screen after each. Surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        AppDriver app = AppDriver.start();
        System.out.println(app.describe());
        int toasts = 0;
        for (String command : System.getProperty("input", "").split(";")) {
            if (command.trim().isEmpty()) continue;
            System.out.println("> " + command.trim());
            String[] words = command.trim().split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            // For the commands that name a view: its id, then the rest.
            String id = arg.split(" ", 2)[0], rest = arg.contains(" ") ? arg.split(" ", 2)[1] : "";
            try {
                switch (words[0]) {
                    case "type": app.type(id, rest.equals("$sms") ? AppDriver.smsCode() : rest); app.settle(); break;
                    case "tap": app.tap(arg); break;
                    case "tapText": app.tapText(arg); break;
                    case "tapNear": app.tapNear(id, rest); break;
                    case "rate": app.rate(id, Integer.parseInt(rest)); break;
                    case "pick": app.pick(id, rest); break;
                    case "menu": app.menu(arg); break;
                    case "back": app.back(); break;
                    case "day": String[] d = arg.split("-"); app.tapDay(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2])); break;
                    case "scan": app.scan(arg); break;
                    case "camera": app.takePicture(); break;
                    case "sms": System.out.println("SMS code: " + AppDriver.smsCode()); continue;
                    default: System.out.println("Commands: type ID TEXT, tap ID, tapText TEXT, tapNear ID TEXT, rate ID N, pick ID TEXT, menu OPTION, back, day Y-M-D, scan TEXT, camera, sms");
                }
            } catch (AssertionError | RuntimeException e) {
                // A view the command names is not on the screen, or nothing to answer: say so and go on.
                System.out.println(String.valueOf(e.getMessage()).split("\n")[0]);
            }
            System.out.println(app.describe());
            if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + app.toast());
            toasts = ShadowToast.shownToastCount();
            for (String page : app.openedPages) System.out.println("browser: " + page + "\n" + AppDriver.fetch(page));
            app.openedPages.clear();
        }
    }
}

/*
 * The start (see README): Robolectric as the app's Android host. It does what Android does when
 * the user taps a launcher entry, lets the app run against the stand-in server, then prints the
 * text that each window shows, top to bottom.
 *   -Dactivity=MainActivity (default) or GridAgenda: which launcher entry
 *   -Dseconds=6: how long the app runs
 * Not a test: surefire's default includes leave it out of mvn test.
 */
package eu.dordalin.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app);
        // INTERNET is granted at install.
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);

        String entry = System.getProperty("activity", "MainActivity");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String activityName = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.endsWith("." + entry)) activityName = info.activityInfo.name;
        }
        if (activityName == null) throw new IllegalArgumentException("no launcher entry " + entry);
        launcher.setClassName(app, activityName);
        Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity.class), launcher).setup();

        long seconds = Long.getLong("seconds", 6);
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            System.out.println("---- window ----");
            Map<Integer, Map<Integer, String>> lines = new TreeMap<>();
            collect(root, lines);
            for (Map<Integer, String> line : lines.values()) System.out.println(String.join("  ", line.values()));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("---- toast ----\n" + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Texts of the visible views by line (y on screen), then by x. */
    private static void collect(View view, Map<Integer, Map<Integer, String>> lines) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            lines.computeIfAbsent(at[1], y -> new TreeMap<>()).put(at[0], ((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), lines);
        }
    }
}

package de.lorvenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.navigation.MainActivity3;

import io.paperdb.Paper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import portal.PortalServer;

/**
 * Starts the app as a person would: the portal server stand-in, SplashScreen from its launcher
 * intent, then the MainActivity3 it opens.
 */
public final class TestApp {

    /**
     * Static helpers only; never instantiated.
     */
    private TestApp() {
    }

    /** The server stand-in with fresh data; Paper forgets the books of earlier tests. */
    public static PortalServer server() {
        try {
            // Reflection on a private static field of Paper; if that field is renamed, the
            // AssertionError below reports it.
            Field books = Paper.class.getDeclaredField("mBookMap");
            books.setAccessible(true);
            ((Map<?, ?>) books.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return PortalServer.start();
    }

    /** Runs the main looper until the condition holds (background loaders run on real threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // 15 seconds in total, checked in rounds of at least 20 ms, so at most about 750 rounds.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // Runs posted main thread work so results from background threads get delivered.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // One last pass runs work queued by the step that made the condition true.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            // Exceptions thrown by the condition become test failures.
            throw new AssertionError(e);
        }
    }

    /** Lets queued main thread work and background requests settle. */
    public static void settle() {
        // 25 rounds of 20 ms: about half a second, with the main looper drained each time.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** SplashScreen from the launcher intent plus extras, followed to MainActivity3. */
    public static ActivityController<MainActivity3> start(Intent extras) {
        // MAIN and LAUNCHER with an explicit class name, as on a launch from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("de.tellavio.project.sc_eching", SplashScreen.class.getName());
        if (extras != null) {
            // Extras such as componentId ride along on the launcher intent.
            launcher.putExtras(extras);
        }
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        // One-element array because the lambda may only write through an effectively final
        // variable.
        final Intent[] next = new Intent[1];
        // Waits until SplashScreen has started its next activity.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Built from the very intent SplashScreen started, so its extras reach MainActivity3.
        ActivityController<MainActivity3> main = Robolectric.buildActivity(MainActivity3.class, next[0]).setup();
        // Lets the first screen finish loading before callers look at it.
        settle();
        return main;
    }

    public static ActivityController<MainActivity3> start() {
        return start(null);
    }

    /** Titles of the visible drawer entries, in menu order. */
    public static List<String> visibleMenu(Menu menu) {
        List<String> titles = new ArrayList<>();
        // Hidden items are skipped, so the result's size counts only what the drawer shows.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }
}

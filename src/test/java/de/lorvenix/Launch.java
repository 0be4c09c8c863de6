package de.lorvenix;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;

import de.lorvenix.gba.navigation.MainActivity3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test): the portal server stand-in, then SplashScreen from its launcher intent
 * under Robolectric, followed to MainActivity3; prints what the screen shows.
 * Run with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // Server first, so the app's first requests find fresh data.
        TestApp.server();
        // Returns only after SplashScreen has opened MainActivity3 and queued work has settled.
        MainActivity3 main = TestApp.start().get();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation);
        System.out.println("Screen:  " + main.getClass().getSimpleName());
        System.out.println("Toolbar: " + main.getTitle() + " (colour #"
                + Integer.toHexString(((ColorDrawable) toolbar.getBackground()).getColor()) + ")");
        System.out.println("Menu:    " + TestApp.visibleMenu(navigation.getMenu()));
        System.out.println("Open:    " + main.getFragmentManager().findFragmentById(R.id.content_frame));
    }
}

/*
 * Tests app startup against the test portal server. The first test launches the main activity
 * through the test helper and checks four things: the device is registered on the server, the
 * drawer shows the expected titles in order, the toolbar has the expected colour, and the first
 * screen is an image navigation titled "Übersicht". The second test makes the server refuse the
 * splash screen and expects a no-connection toast and no further activity.
 */
package de.lorvenix.gba.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.navigation.MainActivity3;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void startsMainWithSpecMenuAndRegisteredDevice() {
        PortalServer server = TestApp.server();
        MainActivity3 main = TestApp.start().get();

        // The device id held by the application must already be a key in the server's device map,
        // so registration has finished during startup.
        assertTrue(server.devices().containsKey(GbaApplication.getInstance().getDeviceId_2()));
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation);
        // The expected titles are compared as an ordered list, so a reordered, added or hidden
        // drawer entry fails this check.
        assertEquals(Arrays.asList("Übersicht", "Neuigkeiten", "Unsere Anlagen", "Geländeplan", "Schaden melden",
                "Kaffee-Stempelkarte", "Fahrdienst", "Sportausweis", "Vereinschat", "Pinnwand", "Nachrichten",
                "Schatzsuche", "Mein Profil", "Hilfe & Einstellungen"), TestApp.visibleMenu(navigation.getMenu()));
        // 0xFF00663A is an opaque ARGB colour, and the cast requires the toolbar background to be
        // a ColorDrawable.
        assertEquals(0xFF00663A, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ImageNavigationFragment);
        assertEquals("Übersicht", main.getTitle());
    }

    @Test
    public void refusedStartShowsNoConnection() {
        // Changing the server's appPassword makes the splash screen's request fail, which the
        // no-connection toast below confirms.
        TestApp.server().data().addProperty("appPassword", "x");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Blocks until the splash activity is finishing, so the toast and started-activity checks
        // see its final state.
        TestApp.waitFor(splash::isFinishing);
        assertEquals(splash.getString(R.string.splash_no_connection), ShadowToast.getTextOfLatestToast());
        // A null here means the refused start launched no follow-up activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

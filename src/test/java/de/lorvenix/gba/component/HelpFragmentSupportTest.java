/*
 * Checks the help screen's support mail, PIN and revision lines for a device whose info must first
 * come from the server, then backs out of the app.
 */
package de.lorvenix.gba.component;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.Build;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.settings.SettingsTabFragmentTest;
import de.lorvenix.gba.navigation.MainActivity3;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentSupportTest {
    PortalServer s;
    String id;

    @Before
    public void setUp() {
        s = TestApp.server();
        // Used later to find this device's entry in the server's devices.
        id = GbaApplication.getInstance().getDeviceId_2();
    }

    @Test
    public void help() {
        ActivityController<MainActivity3> c = TestApp.start();
        Activity m = c.get();
        View mail;
        // uncached, the device info comes from the server, which answers after the block
        Paper.book().delete("extDeviceInfo");
        // Holding the server's monitor keeps it from answering, so the help view opens and the
        // mail button is pressed while the PIN is still unknown.
        synchronized (s) {
            SettingsTabFragmentTest.open(m);
            mail = m.findViewById(R.id.helpcomponet_email_button);
            mail.performClick();
        }
        // While the PIN is missing, the mail button starts no activity.
        assertNull(shadowOf(m).getNextStartedActivity());
        TextView pin = m.findViewById(R.id.helpcomponent_pin);
        // Waits in real time until the server's answer fills in the PIN.
        TestApp.waitFor(() -> pin.length() > 0);
        assertEquals(s.devices().get(id).get("pin").getAsString(), pin.getText().toString());
        assertTrue(((TextView) m.findViewById(R.id.helpcomponent_revision)).getText().toString().endsWith(Build.getBuildInfo()));
        assertEquals(View.GONE, m.findViewById(R.id.helpcomponent_admin_mode).getVisibility());
        mail.performClick();
        // The subject joins app name, PIN and device id with asterisks.
        assertEquals("Problem mit der App * App: SC Eching * PIN: " + pin.getText() + " * " + id + " *",
                shadowOf(m).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
        // A pause and resume before leaving checks that the screen survives a lifecycle round
        // trip.
        c.pause().resume();
        // The first back press leaves the help screen; only the second finishes the activity.
        m.onBackPressed();
        TestApp.settle();
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }
}

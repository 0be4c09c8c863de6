/*
 * Tests admin sign-in from the help component, and the admin state given to a device the server
 * lists as admin, by comparing the visible drawer entries.
 */
package de.lorvenix.gba.component;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.navigation.MainActivity3;

import io.paperdb.Paper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {
    MainActivity3 a;

    void start() {
        // Opens the app straight on the Hilfe component; the server must already be started.
        a = TestApp.start(new Intent().putExtra("componentId", "Hilfe")).get();
    }

    List<String> menu() {
        return TestApp.visibleMenu(((NavigationView) a.findViewById(R.id.navigation)).getMenu());
    }

    String login(String pass) {
        // Clearing toasts first means waitFor sees only the toast this sign-in produces.
        ShadowToast.reset();
        a.findViewById(R.id.helpcomponet_admin_switch).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) d.findViewById(R.id.admin_sign_in_dialog_username)).setText("admin");
        ((TextView) d.findViewById(R.id.admin_sign_in_dialog_password)).setText(pass);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The sign-in answer comes from the server on another thread, so the test waits for the
        // toast.
        TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void adminLogin() {
        TestApp.server();
        start();
        List<String> before = menu();
        assertEquals("Anmeldung fehlgeschlagen", login("falsch"));
        assertFalse(GbaApplication.getInstance().isAdminMode());
        // A failed sign-in must leave the drawer unchanged.
        assertEquals(before, menu());
        assertEquals("Anmeldung erfolgreich", login("admin-secret"));
        assertTrue(GbaApplication.getInstance().isAdminMode());
        // Admin mode shows 18 drawer entries, one of them the push message entry.
        assertEquals(18, menu().size());
        assertTrue(menu().contains("Push Nachricht"));
    }

    @Test
    public void adminDevice() {
        PortalServer server = TestApp.server();
        // Written before start so the app reads this id as its device id.
        Paper.book().write("deviceId_2", "admin-geraet");
        server.data().getAsJsonArray("adminDevices").add("admin-geraet");
        start();
        // A listed admin device sees the draft entry, while Saisonrückblick stays out of the menu.
        assertTrue(menu().contains("Sommerfest (Entwurf)"));
        assertFalse(menu().contains("Saisonrückblick"));
        assertTrue(a.findViewById(R.id.helpcomponent_admin_mode).isShown());
    }
}

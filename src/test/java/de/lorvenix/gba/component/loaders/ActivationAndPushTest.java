/*
 * Tests two ways the drawer changes at runtime. A beaconId extra unlocks a new entry, announces it
 * with a toast and opens it. An admin credentials event reveals the hidden push entry, whose
 * screen sends a message once successfully and then fails with 401 after the server password
 * changes.
 */
package de.lorvenix.gba.component.loaders;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.UserCredentialsChangedEvent;
import de.lorvenix.gba.navigation.MainActivity3;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationAndPushTest {
    /**
     * The server is obtained per test instance before either test starts the activity.
     */
    PortalServer server = TestApp.server();
    MainActivity3 m;

    /**
     * The intent carries launch extras and may be null. The drawer menu is returned so tests can
     * inspect its visible titles.
     */
    Menu start(Intent extras) {
        m = TestApp.start(extras).get();
        return ((NavigationView) m.findViewById(R.id.navigation)).getMenu();
    }

    @Test
    public void beacon() {
        Menu menu = start(new Intent().putExtra("beaconId", "beacon-vereinsheim"));
        TestApp.waitFor(() -> TestApp.visibleMenu(menu).contains("Willkommen im Vereinsheim"));
        assertEquals("Neue Inhalte wurden freigeschaltet", ShadowToast.getTextOfLatestToast());
        // The unlocked screen is placed asynchronously, so the test waits for the content frame to
        // hold a fragment before reading its componentRef argument.
        TestApp.waitFor(() -> m.getFragmentManager().findFragmentById(R.id.content_frame) != null);
        assertEquals("vereinsheim", m.getFragmentManager().findFragmentById(R.id.content_frame).getArguments().getString("componentRef"));
        assertEquals("Willkommen im Vereinsheim", m.getTitle());
    }

    @Test
    public void push() {
        Menu menu = start(null);
        // The last drawer item is the push entry and starts hidden.
        MenuItem item = menu.getItem(menu.size() - 1);
        assertEquals("Push Nachricht", item.getTitle());
        assertFalse(item.isVisible());
        GbaApplication.getInstance().getEventBus().post(new UserCredentialsChangedEvent("admin", "admin-secret"));
        // Visibility is checked straight after the post with no looper idling, so the entry is
        // shown during the post itself.
        assertTrue(item.isVisible());
        menu.performIdentifierAction(item.getItemId(), 0);
        // 300 ms of looper time lets the fragment transaction for the push screen run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView status = (TextView) m.findViewById(R.id.push_status);
        ((TextView) m.findViewById(R.id.push_message)).setText("Training fällt aus");
        // The first send expects success. Changing appPassword after it makes the second send fail
        // with the 401 status text.
        for (String s : new String[] {"Nachricht gesendet", "Nachricht konnte nicht gesendet werden 401 Unauthorized"}) {
            m.findViewById(R.id.push_send).performClick();
            TestApp.waitFor(() -> status.length() > 0);
            assertEquals(s, status.getText().toString());
            server.data().addProperty("appPassword", "x");
        }
        // Only the successful send reaches the server's push log, carrying the typed message.
        assertEquals(1, server.pushNotifications().size());
        assertEquals("Training fällt aus", server.pushNotifications().get(0).get("message").getAsString());
    }
}

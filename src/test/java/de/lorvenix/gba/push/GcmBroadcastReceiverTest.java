/*
 * Robolectric tests of the push broadcast receiver. setUp starts the app and registers this test
 * on the event bus, so the two onEvent methods collect every PushCommand and PushNotification into
 * events, while nm records posted notifications. send() broadcasts a receive intent for the app's
 * package with message Hallo, the given appId and key/value extras taken in pairs, then runs the
 * main looper so the receiver's work completes before the asserts.
 */
package de.lorvenix.gba.push;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.component.settings.SettingsTabFragment;
import de.lorvenix.portal.dto.PushNotification;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {
    List<Object> events = new ArrayList<>();
    GbaApplication app;
    ShadowNotificationManager nm;

    @Before
    public void setUp() {
        TestApp.server();
        TestApp.start();
        app = GbaApplication.getInstance();
        app.getEventBus().register(this);
        nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public void onEvent(PushCommand c) {
        events.add(c);
    }

    public void onEvent(PushNotification n) {
        events.add(n);
    }

    void send(String appId, String... kv) {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("appId", appId).putExtra("message", "Hallo");
        // kv is read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the last
        // key.
        for (int k = 0; k < kv.length; k += 2) {
            i.putExtra(kv[k], kv[k + 1]);
        }
        app.sendOrderedBroadcast(i, null);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void notification() {
        send("sc-eching", "componentId", "Hilfe");
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Hallo", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // Tapping the notification opens the splash screen, whose intent carries the componentId
        // through to the main activity, here the settings fragment.
        assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());
        assertTrue(TestApp.start(open).get().getFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsTabFragment);
    }

    @Test
    public void ignored() {
        send("other-app");
        // A foreign appId is dropped, and so is the app's own once push messages are turned off in
        // Paper.
        Paper.book().write("push_messages_accepted", false);
        send("sc-eching");
        assertTrue(nm.getAllNotifications().isEmpty() && events.isEmpty());
    }

    @Test
    public void command() {
        send("sc-eching", "command", "x", "componentId", "Fahrdienst");
        PushCommand c = (PushCommand) events.get(0);
        // With a command extra no notification is shown; the command text comes from the message,
        // not from the command extra value x.
        assertEquals("Hallo", c.getCommand());
        assertEquals("Fahrdienst", c.getComponentId());
        assertTrue(nm.getAllNotifications().isEmpty());
    }

    @Test
    public void chat() {
        // A chat message for any component other than Vereinschat is posted as an event only, with
        // nothing stored or shown.
        send("sc-eching", "componentId", "Uebersicht", "chatChannelId", "k1");
        PushNotification p = (PushNotification) events.get(0);
        assertEquals("Hallo k1 Uebersicht", p.getMessage() + " " + p.getChatChannelId() + " " + p.getComponentId());
        assertTrue(nm.getAllNotifications().isEmpty());
        assertNull(Paper.book("pushNotificationInput").read("chatChannelId"));
        send("sc-eching", "componentId", "Vereinschat", "chatChannelId", "k2");
        assertEquals(1, events.size());
        // For Vereinschat the opposite holds: no new event, one notification, and the channel id
        // saved in book pushNotificationInput.
        assertEquals(1, nm.size());
        assertEquals("k2", Paper.book("pushNotificationInput").read("chatChannelId"));
    }
}

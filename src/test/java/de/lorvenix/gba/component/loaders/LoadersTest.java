/*
 * Tests component loading through the event bus and the static helpers shared with other tests. A
 * request is posted as a LoadComponentEvent, and the first non-request event is taken as the
 * reply. The tests cover caching in Paper until a refresh, server timestamps, WLAN tokens, offline
 * fallback to cached data, failure wrapping for unknown refs, and device registration with its
 * cached PIN.
 */
package de.lorvenix.gba.component.loaders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import com.google.gson.JsonObject;
import de.greenrobot.event.EventBus;
import de.lorvenix.TestApp;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.ExtendedDeviceInfo;
import de.lorvenix.portal.dto.WLanAccessToken;
import de.lorvenix.portal.dto.component.*;
import io.paperdb.Paper;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {
    PortalServer server;
    GbaApplication app;

    /**
     * Sub collects every event except LoadComponentEvent. Since onEvent takes Object, the bus also
     * delivers the request itself, which must not be mistaken for the reply. A
     * CopyOnWriteArrayList lets replies arrive on another thread while the test polls.
     */
    public static class Sub {
        List<Object> got = new CopyOnWriteArrayList<>();

        /**
         * greenrobot EventBus finds subscriber methods by the onEvent name.
         */
        public void onEvent(Object o) {
            if (!(o instanceof LoadComponentEvent)) got.add(o);
        }
    }

    /**
     * The subscriber is registered before posting so an immediate reply is not missed. The helper
     * waits for at least one reply, unregisters, and returns the first one, which may be a failure
     * wrapper rather than a component.
     */
    public static Object post(LoadComponentEvent e) {
        Sub s = new Sub();
        EventBus bus = GbaApplication.getInstance().getEventBus();
        bus.register(s);
        bus.post(e);
        TestApp.waitFor(() -> !s.got.isEmpty());
        bus.unregister(s);
        return s.got.get(0);
    }

    public static <T> T load(Class<T> t, String ref, boolean refresh) {
        // The cast throws if the reply is not of type t, for example when loading fails and a
        // wrapper is returned.
        return t.cast(post(new LoadComponentEvent(t, ref, refresh)));
    }

    public static void offline() {
        // Setting the active network info to null makes connectivity checks see no network.
        shadowOf((ConnectivityManager) GbaApplication.getInstance().getSystemService("connectivity")).setActiveNetworkInfo(null);
    }

    @Before
    public void setUp() {
        server = TestApp.server();
        app = GbaApplication.getInstance();
    }

    @Test
    public void wlanCachedUntilRefresh() {
        WlanAccessComponent w = load(WlanAccessComponent.class, "gaeste-wlan", false);
        assertNotNull(w.getLastServerUpdate());
        server.data().getAsJsonObject("components").getAsJsonObject("wlanAccessComponent").getAsJsonObject("gaeste-wlan").addProperty("name", "Neu");
        // Without refresh the cached copy is returned, so the name changed on the server does not
        // show. With refresh, the new name "Neu" does.
        assertEquals(w.getName(), load(WlanAccessComponent.class, "gaeste-wlan", false).getName());
        assertEquals("Neu", load(WlanAccessComponent.class, "gaeste-wlan", true).getName());
    }

    @Test
    public void wlanToken() {
        // The token is loaded with a null ref and must belong to this device and expire after it
        // was created.
        WLanAccessToken t = load(WLanAccessToken.class, null, false);
        assertEquals(app.getDeviceId_2(), t.getDeviceId());
        assertTrue(t.getExpires().after(t.getCreationDate()));
    }

    @Test
    public void fetchedStampedCachedOffline() {
        ImageNavigation n = load(ImageNavigation.class, "uebersicht", false);
        ResourceUploadComponent u = load(ResourceUploadComponent.class, "bildmelder", false);
        assertEquals("Übersicht", n.getName());
        assertNotNull(n.getLastServerUpdate());
        // The fetched object is stored in a Paper book named after its type, keyed by ref, with
        // the same server timestamp.
        assertEquals(n.getLastServerUpdate(), Paper.book("imageNavigation").<ImageNavigation>read("uebersicht").getLastServerUpdate());
        assertEquals(u.getLastServerUpdate(), Paper.book("resourceUploadComponent").<ResourceUploadComponent>read("bildmelder").getLastServerUpdate());
        // With the server emptied and no network, a refresh must still return the cached copies
        // unchanged.
        server.data().add("components", new JsonObject());
        offline();
        assertEquals(n.getLastServerUpdate(), load(ImageNavigation.class, "uebersicht", true).getLastServerUpdate());
        assertEquals(u.getConfirmtext(), load(ResourceUploadComponent.class, "bildmelder", true).getConfirmtext());
    }

    @Test
    public void pushHistoryAndFailure() {
        PushHistoryComponent h = load(PushHistoryComponent.class, "nachrichten", false);
        assertEquals(2, h.getMessages().size());
        LoadComponentEvent e = new LoadComponentEvent(PushHistoryComponent.class, "fehlt");
        // Loading the unknown ref "fehlt" replies with a LoadComponentExceptionWrapper that holds
        // the very same event instance.
        assertSame(e, ((LoadComponentExceptionWrapper) post(e)).event);
    }

    @Test
    public void deviceRegisteredAndCached() {
        String pin = load(ExtendedDeviceInfo.class, null, false).deviceInfo.getPin();
        String id = app.getDeviceId_2();
        assertEquals(pin, server.devices().get(id).get("pin").getAsString());
        assertEquals(pin, Paper.book().<ExtendedDeviceInfo>read("extDeviceInfo").deviceInfo.getPin());
        // A new server starts with no devices. Loading without refresh then comes from the
        // extDeviceInfo cache and registers nothing, while a refresh registers the device again.
        server = TestApp.server();
        assertEquals(pin, load(ExtendedDeviceInfo.class, null, false).deviceInfo.getPin());
        assertTrue(server.devices().isEmpty());
        load(ExtendedDeviceInfo.class, null, true);
        assertTrue(server.devices().containsKey(id));
    }
}

/*
 * Tests the map screen using a Google Maps instance. setUp marks the fourth POI "black" on the
 * server and grants location permission. It then starts the activity, keeping its controller,
 * opens drawer identifier 3 and waits until markers exist. The tests check the camera and markers,
 * toggling a category from the legend menu, info window clicks that launch different intents, and
 * bus unregistration on destroy.
 */
package de.lorvenix.gba.component.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.SubMenu;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.navigation.MainActivity3;
import de.lorvenix.portal.dto.ListEntry;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    ActivityController<MainActivity3> c;
    MainActivity3 main;
    MapFragment f;
    GoogleMap map;
    List<Marker> m;

    @Before
    public void open() {
        // The marker change is made before the activity starts so the fragment's first load sees
        // it.
        TestApp.server().data().getAsJsonObject("components").getAsJsonObject("mapComponent").getAsJsonObject("karte")
                .getAsJsonArray("pois").get(3).getAsJsonObject().addProperty("marker", "black");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The controller is kept so map() can drive the activity through pause, stop and destroy.
        main = (c = TestApp.start()).get();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(3, 0);
        // 300 ms of looper time lets the drawer's fragment transaction run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        f = (MapFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
        // The callback stores the map, and the wait then holds until markers have been added to
        // it.
        f.getMapAsync(g -> map = g);
        TestApp.waitFor(() -> !map.getMarkers().isEmpty());
        m = map.getMarkers();
    }

    @Test
    public void map() {
        assertEquals(48.3045, map.getCameraPosition().target.latitude, 0);
        assertEquals(16, map.getCameraPosition().zoom, 0);
        // Map type 1 is GoogleMap.MAP_TYPE_NORMAL.
        assertEquals(1, map.getMapType());
        assertTrue(map.isMyLocationEnabled());
        assertEquals(4, m.size());
        assertTrue(m.get(0).isInfoWindowShown());
        // Marker icons are compared by bitmap content. Marker 0 uses pingreen, marker 2 is a
        // bitmap whose top-left pixel is blue, and the "black" marker 3 is expected to render with
        // pin_red.
        assertTrue(BitmapFactory.decodeResource(main.getResources(), R.drawable.pingreen).sameAs(m.get(0).getIcon().getBitmap()));
        assertEquals(Color.BLUE, m.get(2).getIcon().getBitmap().getPixel(0, 0));
        assertTrue(BitmapFactory.decodeResource(main.getResources(), R.drawable.pin_red).sameAs(m.get(3).getIcon().getBitmap()));
        c.pause().stop().destroy();
        var bus = GbaApplication.getInstance().getEventBus();
        // After destroy, neither the fragment nor the activity may remain registered on the bus.
        assertFalse(bus.isRegistered(f) || bus.isRegistered(main));
    }

    @Test
    public void legend() {
        main.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // The first options item's submenu is the legend, with three entries, the second titled
        // "Parken".
        SubMenu legend = shadowOf(main).getOptionsMenu().getItem(0).getSubMenu();
        assertEquals("Parken", legend.getItem(1).getTitle());
        assertEquals(3, legend.size());
        // Each click on legend entry 0 flips its check. The first click unchecks it and hides
        // markers 0 and 1, and the second restores them, while marker 2 stays visible both times.
        for (boolean on : new boolean[]{false, true}) {
            legend.performIdentifierAction(0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(on, legend.getItem(0).isChecked());
            assertEquals(on, m.get(0).isVisible());
            assertEquals(on, m.get(1).isVisible());
            assertTrue(m.get(2).isVisible());
        }
    }

    @Test
    public void infoWindow() {
        // Marker 1 opens the Google Maps app with a geo URI holding its coordinates and label.
        // Marker 3 opens MapLinkActivity with its page link. Marker 0 opens an activity only after
        // an asynchronous load, carrying the list entry "anlage-hauptplatz".
        f.onInfoWindowClick(m.get(1));
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals("geo:0,0?q=48.3047,11.6195(Kunstrasenplatz)", i.getDataString());
        assertEquals("com.google.android.apps.maps", i.getPackage());
        f.onInfoWindowClick(m.get(3));
        i = shadowOf(main).getNextStartedActivity();
        assertEquals(MapLinkActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://localhost:18080/seiten/gaststaette.html", i.getStringExtra("link"));
        f.onInfoWindowClick(m.get(0));
        TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        ListEntry e = (ListEntry) shadowOf(main).getNextStartedActivity().getSerializableExtra("listEntry");
        assertEquals("anlage-hauptplatz", e.getId());
    }
}

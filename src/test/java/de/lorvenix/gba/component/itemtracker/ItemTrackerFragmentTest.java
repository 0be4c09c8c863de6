/*
 * Tests the item tracker screen on a map. setUp grants location and storage permissions, starts
 * the main activity and opens the tracker via drawer identifier 7. Helpers reopen screens, advance
 * the paused main looper by simulated time, and feed GPS fixes. The marker test changes the
 * server's tracker list between visits and checks how many overlays appear, which icons they use,
 * and whether they survive a refresh. The registration test rejects one code, accepts another,
 * then expects a position update to reach the server.
 */
package de.lorvenix.gba.component.itemtracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.*;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.navigation.MainActivity3;

import io.paperdb.Paper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ItemTrackerFragmentTest {
    PortalServer server;
    MainActivity3 main;
    MapView map;

    @Before
    public void setUp() {
        server = TestApp.server();
        // Permissions are granted before the activity starts so the tracker can read location and
        // write storage when it first opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = TestApp.start().get();
        open(7);
    }

    /**
     * Each open builds a new map view, so the field is re-read after 300 ms of looper time has let
     * the fragment transaction run.
     */
    void open(int item) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
        idle(300);
        map = main.findViewById(R.id.trackermap);
    }

    void idle(long ms) {
        // Robolectric's paused main looper runs posted and delayed tasks only when time is
        // advanced here, which also drives any periodic refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void locate(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The simulated GPS fix goes to registered location listeners, and settle lets the
        // resulting work finish.
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(l);
        TestApp.settle();
    }

    @Test
    public void markers() {
        locate(48.3, 11.6);
        idle(100);
        // After one location fix the tracker map is expected to hold 5 overlays.
        TestApp.waitFor(() -> map.getOverlays().size() == 5);
        // The old map is kept so the test can check that leaving the screen cleared its overlays.
        MapView left = map;
        open(0);
        // Two copies of the first fahrdienst entry are appended with the marker kinds "ice_truck"
        // and "ice-bike". Both spellings are expected to resolve to their drawables.
        var items = server.data().getAsJsonObject("trackers").getAsJsonArray("fahrdienst");
        for (String kind : new String[]{"ice_truck", "ice-bike"}) {
            var o = items.get(0).getAsJsonObject().deepCopy();
            o.addProperty("marker", kind);
            items.add(o);
        }
        // Ten seconds of looper time lets delayed work run while the tracker screen is not shown.
        idle(10000);
        TestApp.settle();
        assertTrue(left.getOverlays().isEmpty());
        open(7);
        idle(100);
        // 7 overlays is the earlier 5 plus the two added entries.
        TestApp.waitFor(() -> map.getOverlays().size() == 7);
        int car = R.drawable.itemtracker_car, truck = R.drawable.ice_truck, bike = R.drawable.ice_bike;
        // These are the expected icon resources by overlay index, starting with the taxi drawable.
        int[] want = {R.drawable.taxi, car, truck, bike, car, truck, bike};
        for (int i = 0; i < 7; i++) {
            // The private mIcon field is read by reflection, and its shadow reports the resource
            // id the drawable was created from.
            Drawable d = ReflectionHelpers.getField(map.getOverlays().get(i), "mIcon");
            assertEquals(want[i], shadowOf(d).getCreatedFromResId());
        }
        // With fahrdienst removed on the server, the overlay count must stay at 7 after a refresh
        // and the spinner must be hidden.
        server.data().getAsJsonObject("trackers").remove("fahrdienst");
        idle(10000);
        TestApp.settle();
        assertEquals(7, map.getOverlays().size());
        assertFalse(main.findViewById(R.id.progress_spinner).isShown());
    }

    /**
     * The options menu is rebuilt before item 0 is triggered. The code is then typed into the
     * dialog's EditText and confirmed.
     */
    void register(String code) {
        main.invalidateOptionsMenu();
        idle(0);
        shadowOf(main).getOptionsMenu().performIdentifierAction(0, 0);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(code);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void register() {
        register("0000");
        // Code 0000 must fail with a toast and store nothing under fahrdienst in the itemTracker
        // book.
        TestApp.waitFor(() -> "Registrierung fehlgeschlagen!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Paper.book("itemTracker").read("fahrdienst"));
        register("5102");
        // Code 5102 succeeds, which shows the position card and stores the registration.
        TestApp.waitFor(() -> main.findViewById(R.id.tracker_position_card).isShown());
        assertNotNull(Paper.book("itemTracker").read("fahrdienst"));
        ((Switch) main.findViewById(R.id.tracker_switch)).setChecked(true);
        idle(0);
        locate(48.31, 11.62);
        // The server stores position as [longitude, latitude], so the fix 48.31, 11.62 appears as
        // [11.62,48.31] on the second tracked item.
        TestApp.waitFor(() -> server.trackedItems().get(1).get("position").toString().equals("[11.62,48.31]"));
        assertTrue(((TextView) main.findViewById(R.id.tracker_position)).getText().toString().startsWith("zuletzt am"));
    }
}

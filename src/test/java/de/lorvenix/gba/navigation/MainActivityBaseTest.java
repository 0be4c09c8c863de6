/*
 * Robolectric tests of the main activity's navigation: the drawer menu, back handling, selecting
 * components by event, menu visibility rules, the progress dialog and the work done on restart.
 * start() builds the activity through TestApp, passing no intent when componentId is null, and
 * shown() reads the fragment in the content frame. choose() fires a drawer menu item by id and
 * then runs the main looper, so fragment changes made by the selection are visible to the asserts.
 */
package de.lorvenix.gba.navigation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.view.Menu;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.component.ImageNavigationFragment;
import de.lorvenix.gba.component.TextFragment;
import de.lorvenix.gba.component.settings.SettingsTabFragment;
import de.lorvenix.gba.event.ResumeEvent;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.utils.ShowIntermediateProgressEvent;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.component.ComponentReference;

import io.paperdb.Paper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBaseTest {
    PortalServer server;
    ActivityController<MainActivity3> c;
    MainActivity3 a;
    /**
     * Set by onEvent once restart registers this test on the app's event bus.
     */
    boolean resumed;

    @Before
    public void setUp() {
        server = TestApp.server();
    }

    void start(String componentId) {
        c = TestApp.start(componentId == null ? null : new Intent().putExtra("componentId", componentId));
        a = c.get();
    }

    Fragment shown() {
        return a.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    void choose(int id) {
        a.navigationView.getMenu().performIdentifierAction(id, 0);
        // idleFor also runs main-looper tasks due within the next 300 ms, not only those due now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    List<String> menu() {
        return TestApp.visibleMenu(a.navigationView.getMenu());
    }

    @Test
    public void drawer() {
        start(null);
        // Menu id 16 opens the help and settings component, whose arguments carry ref, name and
        // title.
        choose(16);
        assertTrue(shown() instanceof SettingsTabFragment);
        assertEquals("hilfe|Hilfe|Hilfe & Einstellungen", String.join("|", shown().getArguments().getString("componentRef"),
                shown().getArguments().getString("componentName"), shown().getArguments().getString("componentTitle")));
        assertEquals("Hilfe & Einstellungen", a.getTitle());
        a.mDrawerLayout.openDrawer(GravityCompat.START);
        // With the drawer open, the first back press only closes it; the next pops back to the
        // overview, and the one after that finishes the activity.
        a.onBackPressed();
        assertFalse(a.mDrawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(shown() instanceof SettingsTabFragment);
        a.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof ImageNavigationFragment);
        assertEquals("Übersicht", a.getTitle());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // A fresh start without a component shows the component chosen last, settings here; a
        // stored lastPos of 99 falls back to the overview instead.
        start(null);
        assertTrue(shown() instanceof SettingsTabFragment);
        Paper.book().write("lastPos", 99);
        start(null);
        assertTrue(shown() instanceof ImageNavigationFragment);
    }

    @Test
    public void select() {
        start("Neuigkeiten");
        assertTrue(shown() instanceof TextFragment);
        a.appContext.getEventBus().post(new SelectComponentEvent("Hilfe"));
        shadowOf(getMainLooper()).idle();
        assertTrue(shown() instanceof SettingsTabFragment);
        a.appContext.getEventBus().post(new SelectComponentEvent("Gibtsnicht"));
        shadowOf(getMainLooper()).idle();
        // An unknown component name leaves the shown fragment unchanged and adds no back stack
        // entry, so only the two selections count.
        assertTrue(shown() instanceof SettingsTabFragment);
        assertEquals(2, a.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void menuRules() {
        // Replaces the second component of the served spec with one of an unknown type; Gson
        // accepts the unquoted names and single quotes.
        server.data().getAsJsonObject("spec").getAsJsonArray("components").set(1,
                JsonParser.parseString("{name:'Fremd',type:'Custom',state:'VISIBLE'}"));
        start(null);
        Menu m = a.navigationView.getMenu();
        // One menu entry per navigation item, and an item's position is both its menu id and its
        // index in navigationItems.
        assertEquals(a.navigationItems.size(), m.size());
        for (NavigationItem item : a.navigationItems) {
            assertEquals(item.getTitle(), m.findItem(item.getPosition()).getTitle());
            assertEquals(item, a.navigationItems.get(item.getPosition()));
        }
        choose(m.size() - 2);
        assertTrue(shown() instanceof SettingsTabFragment);

        String s = "components:[{name:'Uebersicht',state:'INVISIBLE'},{name:'Anlagen',state:'DRAFT'},{name:'Gelaende',state:'VISIBLE'}]}";
        // Worked example: INVISIBLE overview, DRAFT facilities and VISIBLE grounds give 2 and only
        // the grounds entry visible; with adminDevice the DRAFT entry shows too and the result
        // drops to 1.
        assertEquals(2, a.adjustMenuVisibility(info("{" + s)));
        assertEquals(Arrays.asList("Geländeplan"), menu());
        assertEquals(1, a.adjustMenuVisibility(info("{adminDevice:true," + s)));
        assertEquals(Arrays.asList("Unsere Anlagen", "Geländeplan"), menu());
    }

    DeviceInfo info(String json) {
        return new Gson().fromJson(json, DeviceInfo.class);
    }

    @Test
    public void progress() {
        start(null);
        a.appContext.getEventBus().post(new ShowIntermediateProgressEvent());
        shadowOf(getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The same event toggles the dialog: the first post shows a progress dialog, the second
        // hides it.
        assertTrue(d instanceof ProgressDialog && d.isShowing());
        a.appContext.getEventBus().post(new ShowIntermediateProgressEvent());
        shadowOf(getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    public void onEvent(ResumeEvent e) {
        resumed = true;
    }

    @Test
    public void restart() {
        start(null);
        a.appContext.getEventBus().register(this);
        // Hiding the UI and then pausing and resuming must post a ResumeEvent and set the dirty
        // flag of every component in book dirtyFlags.
        a.onTrimMemory(MainActivity3.TRIM_MEMORY_UI_HIDDEN);
        c.pause().resume();
        assertTrue(resumed);
        for (ComponentReference r : a.deviceInfo.getComponents()) {
            assertTrue(Paper.book("dirtyFlags").read(r.getRef(), false));
        }
    }
}

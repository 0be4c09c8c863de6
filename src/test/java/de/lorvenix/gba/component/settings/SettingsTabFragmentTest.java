/*
 * Tests the settings screen reached from the drawer entry "Hilfe & Einstellungen". The static open
 * helper is public so other tests can reuse it. The tests check the tab titles, that switching
 * tabs swaps which views are shown and sets the second tab's visible hint, and that turning off
 * the push switch stores false in Paper.
 */
package de.lorvenix.gba.component.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.TestApp;

import io.paperdb.Paper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTabFragmentTest {
    Activity m;

    /** Opens "Hilfe & Einstellungen" from the drawer. */
    public static SettingsTabFragment open(Activity m) {
        // Every item with the matching title is triggered, and nothing is triggered if none
        // matches. The result is cast from whatever fragment fills the content frame, so a null
        // means nothing was placed there.
        Menu menu = ((NavigationView) m.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if ("Hilfe & Einstellungen".equals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        // 300 ms of looper time lets the fragment transaction run before the content frame is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return (SettingsTabFragment) m.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Before
    public void setUp() {
        TestApp.server();
        m = TestApp.start().get();
        assertNotNull(open(m));
    }

    @Test
    public void tabs() {
        ViewGroup tabs = m.findViewById(R.id.settings_tabs);
        View help = m.findViewById(R.id.helpcomponent_revision), push = m.findViewById(R.id.notification_switch);
        assertEquals("Support", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Benachrichtigungen", ((TextView) tabs.getChildAt(1)).getText().toString());
        // On the first tab the help revision view is shown and the notification switch is not.
        // Clicking the second tab reverses this.
        assertTrue(help.isShown() && !push.isShown());
        tabs.getChildAt(1).performClick();
        assertTrue(!help.isShown() && push.isShown());
        // The tag is built by string concatenation, not addition. If the pager id were 100, the
        // tag would be "tab:1001", naming the second tab's fragment.
        assertTrue(m.getFragmentManager().findFragmentByTag("tab:" + R.id.settings_pager + 1).getUserVisibleHint());
    }

    @Test
    public void pushSwitch() {
        Switch push = m.findViewById(R.id.notification_switch);
        // The switch starts checked, and one click must store false under push_messages_accepted
        // in the default Paper book.
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals(false, Paper.book().read("push_messages_accepted"));
    }
}

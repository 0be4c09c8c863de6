/*
 * Checks that posting an OpenListDetailEvent for the anlagen list and entry poi-kunstrasen makes
 * the main activity start the list detail activity, and that this activity, built from the started
 * intent, shows the entry's title.
 */
package de.lorvenix.gba.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.utils.OpenListDetailEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenListDetailTest {

    @Test
    public void opensEntry() {
        TestApp.server();
        MainActivity3 main = TestApp.start().get();
        GbaApplication.getInstance().getEventBus().post(new OpenListDetailEvent("anlagen", "poi-kunstrasen"));
        // The event is handled asynchronously, so the test waits until an activity start is
        // recorded before taking it.
        TestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent i = shadowOf(main).getNextStartedActivity();
        TextView t = Robolectric.buildActivity(ListDetailActivity.class, i).setup().get().findViewById(R.id.list_detail_title);
        assertEquals("Kunstrasenplatz", t.getText().toString());
    }
}

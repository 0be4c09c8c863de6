/*
 * Tests the bonus campaign screen, which the main activity opens directly from a componentId
 * extra. The scan helper clicks the scan button and checks that a ZXing scan intent was started.
 * It then feeds a scanned code back as the activity result and waits until the server's token
 * access log reaches a given size. The tests check three cases: a first redemption, a repeated
 * code, an unredeemable code, and a screen that was left and opened again.
 */
package de.lorvenix.gba.component.bonuscampaign;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.navigation.MainActivity3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class BonusCampaignFragmentTest {
    /**
     * JUnit builds a new instance for every test, and field initializers run in textual order, so
     * the server is obtained before the activity is started.
     */
    PortalServer server = TestApp.server();
    MainActivity3 main = TestApp.start(new Intent().putExtra("componentId", "Bonusaktion")).get();

    /**
     * The accesses argument is the expected total size of the server's access log after this scan,
     * not the increase. For example, the second scan of the same code passes 2.
     */
    void scan(String code, int accesses) {
        main.findViewById(R.id.bonus_scan_button).performClick();
        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        // Waiting on the server log, then settling, lets the reply's dialog or other UI work
        // finish before the caller inspects it.
        TestApp.waitFor(() -> server.tokenAccesses().size() == accesses);
        TestApp.settle();
    }

    @Test
    public void redeemsToken() {
        scan("https://host/x/BONUS-A7K2/2468", 1);
        assertEquals(GbaApplication.getInstance().getDeviceId_2(), server.tokenAccesses().get(0).get("deviceId").getAsString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        scan("https://host/x/BONUS-A7K2/2468", 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A repeat of an already redeemed code must produce a dialog whose message contains
        // "bereits am".
        assertTrue(shadowOf(dialog).getMessage().toString().contains("bereits am"));
        // The total stays at 2, so the wait returns immediately. The assertion below then confirms
        // that this code added no access.
        scan("https://host/x/BONUS-Q9M4/0000", 2);
        assertEquals(2, server.tokenAccesses().size());
    }

    @Test
    public void openedAgainIsReused() {
        // Switching to the overview and back before scanning checks that the reopened screen still
        // redeems once and shows no dialog.
        for (String name : new String[] {"Uebersicht", "Bonusaktion"}) {
            GbaApplication.getInstance().getEventBus().post(new SelectComponentEvent(name));
            TestApp.settle();
        }
        scan("https://host/x/BONUS-A7K2/2468", 1);
        assertEquals(1, server.tokenAccesses().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

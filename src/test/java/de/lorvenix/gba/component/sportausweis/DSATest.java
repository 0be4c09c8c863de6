/*
 * Robolectric tests of the card registration flow: opening the register screen from the main
 * activity, listing and deleting a registered card, registering through scan and date picker, and
 * the failure paths. open() starts the main activity on the Sportausweis component, clicks the add
 * button and builds the register activity from the intent that click started, keeping its
 * controller in c so a test can recreate or destroy it. f and click look views up in r, so r has
 * to be reassigned after a recreate.
 */
package de.lorvenix.gba.component.sportausweis;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.navigation.MainActivity3;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardInstance;
import de.lorvenix.portal.dto.component.dsa.DSAWS_IDCardList;

import io.paperdb.Paper;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class DSATest {
    PortalServer server = TestApp.server();
    MainActivity3 main;
    ActivityController<DSARegisterActivity> c;
    DSARegisterActivity r;

    void open() {
        main = TestApp.start(new Intent().putExtra("componentId", "Sportausweis")).get();
        main.findViewById(R.id.dsa_add_button).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        // The add button must start an activity whose componentRef extra is sportausweis; setup
        // drives the built activity through create, start and resume.
        assertEquals("sportausweis", i.getStringExtra("componentRef"));
        r = (c = Robolectric.buildActivity(DSARegisterActivity.class, i).setup()).get();
    }

    TextView f(int id) {
        return (TextView) r.findViewById(id);
    }

    void click(int id) {
        r.findViewById(id).performClick();
    }

    @Test
    public void listAndDelete() {
        // Registers a card through the event bus with card id, birthday and zip as args and waits
        // until the server holds it, so the register screen opens with that card's data filled in.
        LoadComponentEvent e = new LoadComponentEvent(DSAWS_IDCardInstance.class, "sportausweis");
        e.args.addAll(Arrays.asList("4711000012", "1990-03-07", "85386"));
        GbaApplication.getInstance().getEventBus().post(e);
        TestApp.waitFor(() -> server.dsaRegistrations().size() == 1);
        open();
        assertEquals("4711000012", f(R.id.dsaTxtCardId).getText().toString());
        assertEquals("85386", f(R.id.dsaTxtZip).getText().toString());
        ListView list = (ListView) main.findViewById(R.id.dsa_card_list);
        // Rows read as card id followed by the birthday in parentheses.
        assertEquals("4711000012 (1990-03-07)", list.getAdapter().getItem(0));
        // A long press on row 0 asks for confirmation; after the positive button the card must be
        // gone from the list, the server and the list stored under key list in book sportausweis.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> list.getCount() == 0);
        assertEquals(0, server.dsaRegistrations().size());
        assertEquals(0, Paper.book("sportausweis").read("list", new DSAWS_IDCardList()).getCards().size());
    }

    @Test
    public void register() {
        open();
        click(R.id.dsaBtnScanQR);
        ShadowActivity.IntentForResult scan = shadowOf(r).getNextStartedActivityForResult();
        // The scan request must limit formats to ITF; the faked result hands back the card number
        // as SCAN_RESULT.
        assertEquals("ITF", scan.intent.getStringExtra("SCAN_FORMATS"));
        shadowOf(r).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4711000012"));
        click(R.id.dsaBtnBirthday);
        shadowOf(getMainLooper()).idle();
        // The activity is recreated while the date picker is open, and the date picked afterwards
        // must still reach the new instance; r is reassigned because f and click use it.
        r = c.recreate().get();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based: (1990, 2, 7) is 7 March 1990, sent to the server as 1990-03-07.
        d.updateDate(1990, 2, 7);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        f(R.id.dsaTxtZip).setText("85386");
        click(R.id.dsaRegisterButton);
        TestApp.waitFor(r::isFinishing);
        assertEquals("Sportausweis erfolgreich registriert", ShadowToast.getTextOfLatestToast());
        assertEquals("1990-03-07", server.dsaRegistrations().get("4711000012")
                .getAsJsonObject("ownerInfo").get("birthday").getAsString());
        assertEquals("4711000012", ((DSAWS_IDCardInstance) Paper.book("dsaCard").read("sportausweis")).getId());
    }

    @Test
    public void registerFails() {
        open();
        f(R.id.dsaTxtCardId).setText("4711000012");
        f(R.id.dsaTxtZip).setText("85375");
        // 31.02.1990 does not exist, so it must be rejected on the device with a field error while
        // the server error view stays invisible.
        f(R.id.dsaTxtBirthday).setText("31.02.1990");
        click(R.id.dsaRegisterButton);
        TestApp.settle();
        assertEquals("ungültiges Datum!", f(R.id.dsaTxtBirthday).getError());
        assertEquals(View.INVISIBLE, f(R.id.dsaError).getVisibility());
        // Formatting with the default locale's date format keeps the valid date independent of the
        // machine running the test.
        f(R.id.dsaTxtBirthday).setText(DateFormat.getDateInstance().format(new GregorianCalendar(1990, 2, 7).getTime()));
        click(R.id.dsaRegisterButton);
        TestApp.waitFor(() -> f(R.id.dsaError).getVisibility() == View.VISIBLE);
        assertEquals("Geburtsdatum oder PLZ passt nicht zum Ausweis.", f(R.id.dsaError).getText().toString());
        // An appPassword in the server data turns the next attempt into a different failure, shown
        // as an alert with the registration-problem message.
        server.data().addProperty("appPassword", "x");
        click(R.id.dsaRegisterButton);
        TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(r.getString(R.string.dsa_msg_registration_problem),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        c.pause().stop().destroy();
        assertFalse(GbaApplication.getInstance().getEventBus().isRegistered(r));
    }
}

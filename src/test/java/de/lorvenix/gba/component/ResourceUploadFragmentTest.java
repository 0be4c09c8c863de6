/*
 * Tests the photo upload form of the Bildmelder component from end to end: texts and colours from
 * the server, the help page, picking and scaling images, field checks, the recipient chooser, the
 * GPS switch and what the server receives. setUp takes the component's JSON from the server's live
 * data, so a test edits comp before open() to change what the app loads. Images are written with
 * javax.imageio and read back from the path the app keeps in Paper.
 */
package de.lorvenix.gba.component;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.*;
import android.location.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.JsonObject;

import de.lorvenix.R;
import de.lorvenix.TestApp;
import de.lorvenix.gba.component.map.MapLinkActivity;
import de.lorvenix.gba.navigation.MainActivity3;

import io.paperdb.Paper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceUploadFragmentTest {

    /**
     * The title, contact and comment fields, matched by index with the values in V.
     */
    static final int[] F = {R.id.uploadImageTitle, R.id.uploadImageContact, R.id.uploadImageComment};
    static final String[] V = {"Zaun kaputt", "0815 4711", "Am Nebenplatz"};
    PortalServer server;
    JsonObject comp;
    ActivityController<MainActivity3> c;
    MainActivity3 a;

    @Before
    public void setUp() {
        server = TestApp.server();
        // This is the live object inside the server data, not a copy, so changes made before
        // open() reach the app.
        comp = server.data().getAsJsonObject("components").getAsJsonObject("resourceUploadComponent")
                .getAsJsonObject("bildmelder");
    }

    void open(String... perms) {
        // Permissions are granted before start so the app sees them from its first check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perms);
        a = (c = TestApp.start(new Intent().putExtra("componentId", "Bildmelder"))).get();
        // Kamera is the label shown before the server's text arrives; waiting for it to change
        // shows that the component data was applied.
        TestApp.waitFor(() -> !"Kamera".contentEquals(tv(R.id.resource_upload_label_camera).getText()));
    }

    TextView tv(int id) {
        return (TextView) a.findViewById(id);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Menu menu() {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Writes a black w by h JPEG to f and returns f.
     */
    static File jpeg(File f, int w, int h) throws Exception {
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    File image() {
        // The app keeps the current image path in Paper's default book under bildmelder.
        return new File((String) Paper.get("bildmelder"));
    }

    String size() throws Exception {
        BufferedImage i = ImageIO.read(image());
        return i.getWidth() + "x" + i.getHeight();
    }

    /**
     * Joins each key's value, or - when the key is missing, with a trailing |; title and lat on an
     * upload without lat give Zaun kaputt|-|.
     */
    static String fields(JsonObject u, String... keys) {
        String s = "";
        for (String k : keys) {
            s += (u.has(k) ? u.get(k).getAsString() : "-") + "|";
        }
        return s;
    }

    Intent started(int button) {
        a.findViewById(button).performClick();
        // Returns the intent the click started for a result, so the test can answer it.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    void answer(Intent pick) throws Exception {
        // Answers a picker with a fresh 400 by 300 JPEG as the result data.
        File f = jpeg(File.createTempFile("pic", ".jpg"), 400, 300);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    @Test
    public void serverTexts() {
        open();
        assertEquals("Foto aufnehmen|Aus der Galerie|Meldung senden", tv(R.id.resource_upload_label_camera).getText() + "|"
                + tv(R.id.resource_upload_label_gallery).getText() + "|" + tv(R.id.resource_upload_send_label).getText());
        assertEquals("Was ist beschädigt?|E-Mail oder Telefon für Rückfragen",
                tv(F[0]).getHint() + "|" + tv(F[1]).getHint());
        // The root background uses the colour the server sends.
        assertEquals(0xFFF4F7F5, ((ColorDrawable) a.findViewById(R.id.resource_upload_root_view).getBackground()).getColor());
        assertEquals(View.VISIBLE, a.findViewById(R.id.resource_upload_gps).getVisibility());
        assertTrue(menu().getItem(0).isVisible());
        // The first toolbar item opens the help page; the started activity is built by hand so the
        // test can read the URL its web view loaded.
        menu().performIdentifierAction(menu().getItem(0).getItemId(), 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        var m = Robolectric.buildActivity(MapLinkActivity.class, i).setup().get();
        WebView w = (WebView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(comp.get("htmlHelpUrl").getAsString(), shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void gallery() throws Exception {
        // Without htmlHelpUrl the help item is hidden; geoTracking false makes the GPS switch
        // INVISIBLE rather than GONE; 100 by 75 sets the scale target.
        comp.remove("htmlHelpUrl");
        comp.addProperty("geoTracking", false);
        comp.addProperty("imageScaleWidth", 100);
        comp.addProperty("imageScaleHeight", 75);
        open();
        assertFalse(menu().getItem(0).isVisible());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.resource_upload_gps).getVisibility());
        a.findViewById(R.id.resource_upload_gallery_button).performClick();
        // Gallery access first asks for storage permission with code 9665; the test then delivers
        // the grant by hand, 0 being PERMISSION_GRANTED.
        assertEquals(9665, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(9665, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {0});
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        answer(i);
        // The 400 by 300 pick is stored at the configured 100 by 75, which keeps its 4:3 ratio.
        assertEquals("100x75", size());
        // A cancelled second pick keeps the first image.
        shadowOf(a).receiveResult(started(R.id.resource_upload_gallery_button), Activity.RESULT_CANCELED, null);
        assertEquals("100x75", size());
        c.pause().resume();
        // After pause and resume, the preview still shows a bitmap 100 pixels wide.
        assertEquals(100, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imagePreview)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void camera() throws Exception {
        open(CAMERA, WRITE_EXTERNAL_STORAGE);
        Intent i = started(R.id.resource_upload_camera_button);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
        Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("de.tellavio.project.sc_eching.fileprovider", out.getAuthority());
        // The camera writes to a file provider URI that ends in the file the app reads later, so
        // the test puts the photo there before sending the result.
        assertEquals(image().getName(), out.getLastPathSegment());
        jpeg(image(), 2048, 1536);
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
        // A 2048 by 1536 photo is stored at 1024 by 768, half of each side.
        assertEquals("1024x768", size());
    }

    @Test
    public void send() throws Exception {
        open(WRITE_EXTERNAL_STORAGE);
        // Contact is emptied so the loop below meets every missing-field message.
        tv(F[1]).setText("");
        View send = a.findViewById(R.id.uploadImageButton);
        int[] msg = {R.string.resourceuploadfragment_select_image, R.string.resourceuploadfragment_insert_title,
            R.string.resourceuploadfragment_insert_contact, R.string.resourceuploadfragment_insert_comment};
        // Each click reports the first missing input. At n 0 it asks for an image and the test
        // picks one; at n 1 to 3 it asks for title, contact and comment, and the test fills
        // F[n-1], so after n 3 everything is set.
        for (int n = 0; n < 4; n++) {
            send.performClick();
            assertEquals(a.getString(msg[n]), toast());
            if (n == 0) {
                answer(started(R.id.resource_upload_gallery_button));
            } else {
                tv(F[n - 1]).setText(V[n - 1]);
            }
        }
        Switch gps = (Switch) a.findViewById(R.id.resource_upload_gps);
        gps.setChecked(true);
        // With GPS on and no fix yet, sending shows the unknown-position dialog instead of
        // uploading.
        send.performClick();
        assertEquals(a.getString(R.string.resource_upload_gps_unknown),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        gps.setChecked(false);
        send.performClick();
        var chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(comp.get("recipientChooserText").getAsString(), chooser.getTitle().toString());
        // Picks the second recipient; the upload reports it as recipientIndex 1 and, with GPS off,
        // carries no lat.
        chooser.clickOnItem(1);
        // Waits for the server's confirmation text to appear as the toast.
        TestApp.waitFor(() -> comp.get("confirmtext").getAsString().equals(toast()));
        JsonObject u = server.uploads().get(0);
        assertEquals("Zaun kaputt|0815 4711|Am Nebenplatz|1|bildmelder|-|",
                fields(u, "title", "contact", "comment", "recipientIndex", "componentRef", "lat"));
        // After sending, title and comment are cleared and the image file is deleted, while
        // contact stays stored in the bildmelder book.
        assertEquals("||false", tv(F[0]).getText() + "|" + tv(F[2]).getText() + "|" + image().exists());
        assertEquals(V[1], Paper.book("bildmelder").read("contact"));
    }

    @Test
    public void gps() throws Exception {
        // Without confirmtext the app shows its own confirmation string; with one recipient
        // removed, the upload goes out without a chooser as recipientIndex 0.
        comp.remove("confirmtext");
        comp.getAsJsonArray("recipients").remove(1);
        open(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        Switch gps = (Switch) a.findViewById(R.id.resource_upload_gps);
        gps.setChecked(true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(48.3);
        l.setLongitude(11.6);
        var lm = (LocationManager) a.getSystemService(Activity.LOCATION_SERVICE);
        // Feeds a fix to the app's location listener; settle lets the toast appear.
        shadowOf(lm).simulateLocation(l);
        TestApp.settle();
        assertEquals("Position bestimmt", toast());
        // The first round uploads with GPS on; then the switch is turned off, so the second round
        // sends no position.
        for (int n = 0; n < 2; n++) {
            answer(started(R.id.resource_upload_gallery_button));
            for (int k = 0; k < 3; k++) {
                tv(F[k]).setText(V[k]);
            }
            // Reset so that waitFor matches this round's confirmation and not the previous one.
            ShadowToast.reset();
            a.findViewById(R.id.uploadImageButton).performClick();
            TestApp.waitFor(() -> a.getString(R.string.resourceuploadfragment_confirm).equals(toast()));
            gps.setChecked(false);
        }
        var u = server.uploads();
        assertEquals("48.3|11.6|0|-|", fields(u.get(0), "lat", "lng", "recipientIndex") + fields(u.get(1), "lat"));
        // Turning GPS off must unregister every location listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}

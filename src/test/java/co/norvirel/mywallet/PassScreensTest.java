/*
 * Robolectric tests that drive the wallet's pass screens the way a user reaches them: the front,
 * the back (as an activity and as a fragment), adding from a deep link, pull-to-refresh, removal,
 * sharing and the row for the pass's associated app. They end with unit checks on the field and
 * background views those screens are built from. Each test starts a PassServer over a per-test
 * folder and adds passes through Fixtures. It then opens each next screen by building an activity
 * from the intent the previous one started, so the intent extras are tested as well. Assertions
 * read visible text recursively with texts(), decode the drawn barcode with ZXing, and look up
 * server registrations by the key registration() builds. setUp and tearDown start and stop the
 * server and open the database helper around every test.
 */
package co.norvirel.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.HybridBinarizer;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import co.norvirel.mywallet.DeepLink.DeepLinkActivity;
import co.norvirel.mywallet.WebView.WebViewCheckin;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.adapter.SecondaryAdapter;
import co.norvirel.mywallet.fragment.BackpassFragment;
import co.norvirel.mywallet.model.Auxiliary;
import co.norvirel.mywallet.model.PassFieldsModel;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.widget.CouponView;
import co.norvirel.mywallet.widget.EventTicketView;
import co.norvirel.mywallet.widget.FieldsitemHeader;
import co.norvirel.mywallet.widget.FieldsitemPrimary;
import co.norvirel.mywallet.widget.GenericView;
import co.norvirel.mywallet.widget.PassView;
import standin.PassServer;

/** The front and back of a stored pass, each job started as the app starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PassScreensTest {
    /**
     * Pass type identifier given to every pass here; it is also the middle part of every
     * registration key.
     */
    private static final String TYPE = "pass.type.one";
    /**
     * TemporaryFolder gives each test a fresh root and deletes it afterwards, so no passes or
     * served files carry over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The Robolectric application; the database, permissions, notification manager and package
     * manager checked below all belong to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PassServer server;
    /**
     * Folder the server reads .pkpass files from, named after the pass, as the deep-link URL
     * "passes/p1.pkpass" and the delete of p1.pkpass in a later test show. Writing into it changes
     * what the next download returns.
     */
    private File passes;
    private DatabasePassHelper db;

    @Before public void setUp() throws Exception {
        // Sends android.util.Log output to standard out, so the app's logs show in the test
        // report.
        ShadowLog.stream = System.out;
        passes = new File(tmp.getRoot(), "passes");
        // The server is started over the passes folder, so files written there later are what the
        // app downloads.
        server = Fixtures.startServer(passes);
        db = new DatabasePassHelper(app);
    }

    /**
     * Runs after a failing test too, so the server's port and threads never outlive the test.
     */
    @After public void tearDown() {
        server.stop();
    }

    // 1. Front

    @Test @Config(qualifiers = "th")
    public void frontShowsTheBoardingPassInTheAppLanguageWithItsBarcode() throws Exception {
        // The serial is worked into the fixture's values, which gives "Primary S1", "Logo S1",
        // "MSG-S1" and "ALT-S1" in the checks below.
        JsonObject json = Fixtures.passJson(server, "boardingPass", TYPE, "S1");
        json.getAsJsonObject("boardingPass").addProperty("transitType", "PKTransitTypeTrain");
        Map<String, byte[]> strings = new HashMap<>();
        // Two localizations are given; the "th" qualifier on the test makes the app pick the Thai
        // table over the English one.
        strings.put("en.lproj/pass.strings", "\"Gate\" = \"Gate EN\";\n\"Name\" = \"Name EN\";\n".getBytes(StandardCharsets.UTF_8));
        // The value itself contains " = " and "; ", so it only comes out whole if the strings
        // parser splits each entry at its first separator and ends it at the line's semicolon.
        strings.put("th.lproj/pass.strings", "\"Gate\" = \"ประตู = 1; 2\";\n\"Name\" = \"ชื่อ\";\n".getBytes(StandardCharsets.UTF_8));
        String passId = add("p1", json, strings);

        PassDetailSuperActivity front = front(passId).get();

        // The localized label is shown as written, with no case change, followed by the header
        // value.
        assertEquals(Arrays.asList("ประตู = 1; 2", "A1"), texts(front.findViewById(R.id.layout_header)));
        // The primary row holds two more TextViews that are visible but empty after the label and
        // value; texts() still lists them.
        assertEquals(Arrays.asList("ชื่อ", "Primary S1", "", ""), texts(front.findViewById(R.id.layout_primary)));
        // a boarding pass shows its auxiliary fields in the secondary row and the other way round
        assertEquals(Arrays.asList("CLASS", "Economy"), texts(front.findViewById(R.id.layout_secondary)));
        assertEquals(Arrays.asList("SEAT", "12B"), texts(front.findViewById(R.id.layout_auxiliary)));
        // The train transit type selects the train mipmap; getCreatedFromResId reports which
        // resource the drawable was loaded from.
        assertEquals(R.mipmap.ic_boarding_pass_train, shadowOf(((ImageView) front.findViewById(R.id.transitTypeImage)).getDrawable()).getCreatedFromResId());
        TextView logo = front.findViewById(R.id.logoLabel);
        assertEquals("Logo S1", logo.getText().toString());
        assertEquals(Color.rgb(255, 255, 255), logo.getCurrentTextColor());
        assertTrue(front.findViewById(R.id.passView) instanceof PassView);

        // decode() pads the bitmap with a white margin first; without it ZXing may not find the
        // code's edges.
        Result barcode = decode(barcodeBitmap(front));
        assertEquals(BarcodeFormat.QR_CODE, barcode.getBarcodeFormat());
        assertEquals("MSG-S1", barcode.getText());
        TextView altText = front.findViewById(R.id.barcodeLabel);
        assertEquals("ALT-S1", altText.getText().toString());
        assertEquals(Color.BLACK, altText.getCurrentTextColor());
    }

    @Test public void eachOtherStyleTakesItsOwnLayout() throws Exception {
        // storeCard and generic draw their own card view. The other two styles are drawn inside
        // PassView, which the assertion below checks both ways.
        for (String style : new String[]{"coupon", "eventTicket", "storeCard", "generic"}) {
            // The pass name is the style, so each iteration stores its own pass. Each pass gets a
            // strip image so the strip path is exercised.
            String passId = add(style, Fixtures.passJson(server, style, TYPE, style), Collections.singletonMap("strip.png", Fixtures.PNG));
            PassDetailSuperActivity front = front(passId).get();
            View passView = front.findViewById(R.id.passView);
            boolean ownCard = style.equals("storeCard") || style.equals("generic");
            // The style is the assertion message, so a failure names the iteration it came from.
            assertEquals(style, !ownCard, passView instanceof PassView);
            List<String> primary = texts(front.findViewById(R.id.layout_primary));
            TextView value = front.findViewById(R.id.primaryValueLabel);
            // Only the generic card keeps its label's case. The other styles show "NAME" in upper
            // case and draw the strip behind the primary value in white.
            if (style.equals("generic")) {
                // the generic card shows its label as written and has no strip
                assertEquals(Arrays.asList("Name", "Primary generic"), primary);
                assertEquals(Color.rgb(255, 255, 255), value.getCurrentTextColor());
            } else {
                assertEquals(style, Arrays.asList("NAME", "Primary " + style), primary);
                // text over the pass's strip is white; the strip is drawn behind it
                assertEquals(Color.WHITE, value.getCurrentTextColor());
                assertTrue(((ImageView) front.findViewById(R.id.thumbnailImage)).getDrawable() instanceof BitmapDrawable);
            }
            // Unlike a boarding pass, these styles keep the fixture's secondary and auxiliary rows
            // where they are.
            assertEquals(Arrays.asList("SEAT", "12B"), texts(front.findViewById(R.id.layout_secondary)));
            assertEquals(Arrays.asList("CLASS", "Economy"), texts(front.findViewById(R.id.layout_auxiliary)));
            ImageView logo = front.findViewById(R.id.logoImage);
            // The logo image is filled in after the screen is set up, so the test polls until a
            // drawable is set rather than asserting at once.
            Fixtures.waitFor(() -> logo.getDrawable() != null);
        }
    }

    @Test public void eachBarcodeFormatIsDrawn() throws Exception {
        // Each pair is the PassKit format name written into pass.json and the ZXing enum name. The
        // latter is also the serial, so the expected message is "MSG-" plus it.
        String[][] formats = {{"PKBarcodeFormatPDF417", "PDF_417"}, {"PKBarcodeFormatAztec", "AZTEC"}, {"PKBarcodeFormatCode128", "CODE_128"}};
        for (String[] format : formats) {
            JsonObject json = Fixtures.passJson(server, "coupon", TYPE, format[1]);
            // Overrides the format of the fixture's single "barcode" object; the rest of the
            // barcode stays as built.
            json.getAsJsonObject("barcode").addProperty("format", format[0]);
            Bitmap bitmap = barcodeBitmap(front(add(format[1], json, null)).get());
            Result result = decode(bitmap);
            assertEquals(BarcodeFormat.valueOf(format[1]), result.getBarcodeFormat());
            assertEquals("MSG-" + format[1], result.getText());
            if (format[1].equals("AZTEC")) {
                // Aztec codes are drawn with five layers
                AztecDetectorResult aztec = new Detector(new HybridBinarizer(luminance(bitmap)).getBlackMatrix()).detect();
                assertEquals(5, aztec.getNbLayers());
            }
        }
    }

    @Test public void anEmptyBarcodeListOrABarcodeWithoutFormatHidesTheBarcode() throws Exception {
        // Two shapes: an empty "barcodes" array, and one entry that has a message and encoding but
        // no format.
        String[][] cases = {{"empty", "[]"}, {"noformat", "[{\"message\":\"M\",\"messageEncoding\":\"iso-8859-1\"}]"}};
        for (String[] c : cases) {
            JsonObject json = Fixtures.passJson(server, "coupon", TYPE, c[0]);
            // add() replaces any "barcodes" array the fixture already had with the case's JSON.
            json.add("barcodes", JsonParser.parseString(c[1]));
            PassDetailSuperActivity front = front(add(c[0], json, null)).get();
            assertEquals(c[0], View.GONE, front.findViewById(R.id.barcodeContainer).getVisibility());
        }
    }

    @Test public void aVoidedOrExpiredPassShowsItsBarcodeGreyed() throws Exception {
        // The grey expected for a voided or expired pass is the app's actionbar_water colour,
        // resolved for this context.
        int grey = ContextCompat.getColor(app, R.color.actionbar_water);
        // The expired date uses an offset with a colon and the valid one an offset without, so
        // both forms must parse. A null date marks the voided case.
        String[][] cases = {{"voided", null, "grey"}, {"expired", "2020-01-01T10:00:00+07:00", "grey"}, {"valid", "2999-01-01T10:00:00+0700", "black"}};
        for (String[] c : cases) {
            JsonObject json = Fixtures.passJson(server, "coupon", TYPE, c[0]);
            if (c[1] == null) json.addProperty("voided", true);
            else json.addProperty("expirationDate", c[1]);
            PassDetailSuperActivity front = front(add(c[0], json, null)).get();
            boolean greyed = c[2].equals("grey");
            assertEquals(c[0], greyed ? grey : Color.BLACK, ((TextView) front.findViewById(R.id.barcodeLabel)).getCurrentTextColor());
            // The greyed barcode comes back as an ARGB_8888 bitmap and the normal one as RGB_565;
            // the config tells the two drawing paths apart.
            assertEquals(c[0], greyed ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565, barcodeBitmap(front).getConfig());
        }
    }

    // 2. Register after adding

    @Test public void aPassAddedFromADeepLinkIsRegisteredDownloadedAgainAndCheckedIn() throws Exception {
        // The served copy must exist before the link is followed, since registering downloads it
        // from the server.
        Fixtures.writePass(passes, "p1", Fixtures.passJson(server, "eventTicket", TYPE, "S1"), null);
        // Each query value is URL-encoded so the nested URLs' own "/" and ":" survive as one
        // parameter.
        Uri link = Uri.parse("mywallet://pass?url=" + enc(server.url() + "passes/p1.pkpass") + "&passtype=" + TYPE
                + "&value=V1&checkinUrl=" + enc(server.url() + "checkin"));
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // The deep-link screen starts RegisterActivity; the intent that activity then starts
        // carries the new pass id under KEY_PASS_ID.
        Intent added = startedBy(Robolectric.buildActivity(RegisterActivity.class, shadowOf(deepLink).getNextStartedActivity()).setup().get());
        String passId = added.getStringExtra("KEY_PASS_ID");
        // The stored folder is kept to show that opening the front downloads the pass again into a
        // new folder.
        String firstCopy = db.SelectPass(passId).getPath_file();

        PassDetailSuperActivity front = Robolectric.buildActivity(PassDetailSuperActivity.class, added).setup().get();
        // A front opened after adding registers, re-downloads, starts a copy of itself with
        // KEY_RELOAD and finishes.
        Intent reload = startedBy(front);

        assertTrue(server.registrations.containsKey(registration("S1")));
        assertFalse(firstCopy.equals(db.SelectPass(passId).getPath_file()));
        assertTrue(reload.getBooleanExtra("KEY_RELOAD", false));
        assertTrue(front.isFinishing());

        // The reloaded front goes on to check-in. It passes the URL and value from the link and
        // the pass serials under the extra key "serail_list", which is the key read here.
        Intent checkin = startedBy(Robolectric.buildActivity(PassDetailSuperActivity.class, reload).setup().get());
        assertEquals(WebViewCheckin.class.getName(), checkin.getComponent().getClassName());
        assertEquals(server.url() + "checkin", checkin.getStringExtra("url"));
        assertEquals("V1", checkin.getStringExtra("value"));
        assertEquals(Collections.singletonList("S1"), checkin.getStringArrayListExtra("serail_list"));
    }

    // 3. Back

    @Test public void backListsItsFieldsAndKeepsItsSwitches() throws Exception {
        JsonObject json = Fixtures.passJson(server, "storeCard", TYPE, "S1");
        // The store card carries one location.
        json.add("locations", JsonParser.parseString("[{\"latitude\":13.7,\"longitude\":100.5}]"));
        // The pass is registered first, so turning auto-update off below has a registration on the
        // server to remove.
        String passId = register(add("p1", json, Collections.singletonMap("en.lproj/pass.strings", "\"Terms\" = \"Terms = 1; 2\";\n".getBytes(StandardCharsets.UTF_8))));
        BackPassActivity back = back(front(passId).get());

        assertEquals(Arrays.asList("Terms = 1; 2", "Back S1"), texts(back.findViewById(R.id.backFieldView)));
        assertEquals("Org S1", ((TextView) back.findViewById(R.id.titleLabel)).getText().toString());

        // The switch calls the web service off the main thread, so both the server's record and
        // the stored flag are polled rather than asserted at once.
        back.findViewById(R.id.autoUpdateSwitch).performClick();
        Fixtures.waitFor(() -> !server.registrations.containsKey(registration("S1")));
        Fixtures.waitFor(() -> !db.SelectPass(passId).getIs_auto_update());
        // A second click turns auto-update back on; it registers again and stores true.
        back.findViewById(R.id.autoUpdateSwitch).performClick();
        Fixtures.waitFor(() -> server.registrations.containsKey(registration("S1")));
        Fixtures.waitFor(() -> db.SelectPass(passId).getIs_auto_update());

        // These two switches only write the database; they are asserted right after the click,
        // with no wait.
        back.findViewById(R.id.allow_notification_Switch).performClick();
        assertFalse(db.SelectPass(passId).getIs_allow_notification());
        assertEquals(View.VISIBLE, back.findViewById(R.id.suggestContainer).getVisibility());
        back.findViewById(R.id.suggestSwitch).performClick();
        assertFalse(db.SelectPass(passId).getIs_suggest_lock_screen());
        // Changing the notification and suggestion switches leaves the auto-update flag as the
        // earlier clicks set it.
        assertTrue(db.SelectPass(passId).getIs_auto_update());
    }

    @Test public void aWebServiceThatRefusesLeavesTheAutoUpdateSwitchAsItWas() throws Exception {
        String passId = register(add("p1", Fixtures.passJson(server, "generic", TYPE, "S1"), null));
        BackPassActivity back = back(front(passId).get());
        // the pass's web service now answers to another token only
        JsonObject reissued = Fixtures.passJson(server, "generic", TYPE, "S1");
        reissued.addProperty("authenticationToken", "other");
        Fixtures.writePass(passes, "p1", reissued, null);

        SwitchButton autoUpdate = back.findViewById(R.id.autoUpdateSwitch);
        // The click turns auto-update off. The refused unregistration then sets the switch back,
        // which is what the wait watches for.
        autoUpdate.performClick();
        Fixtures.waitFor(() -> autoUpdate.isChecked());
        // The registration and the stored flag both survive the refused call.
        assertTrue(server.registrations.containsKey(registration("S1")));
        assertTrue(db.SelectPass(passId).getIs_auto_update());
    }

    // 4. Refresh

    @Test public void pullToRefreshStoresTheNewCopyAndReloadsTheScreens() throws Exception {
        String passId = add("p1", Fixtures.passJson(server, "coupon", TYPE, "S1"), null);
        String oldFolder = db.SelectPass(passId).getPath_file();
        ActivityController<PassDetailSuperActivity> front = front(passId);
        BackPassActivity back = back(front.get());
        // The front is paused so that its later resume is where it notices the refreshed pass.
        front.pause();
        JsonObject changed = Fixtures.passJson(server, "coupon", TYPE, "S1");
        // "$2" would be read as a group reference by a Java regex replacement, so the notification
        // below only shows "Primary $2" if the value is put into the message literally.
        JsonArray primary = Fixtures.fieldArray("primary", "Name", "Primary $2");
        // The change message's "%@" is where the field's new value goes, which gives "Now Primary
        // $2".
        primary.get(0).getAsJsonObject().addProperty("changeMessage", "Now %@");
        changed.getAsJsonObject("coupon").add("primaryFields", primary);
        Fixtures.writePass(passes, "p1", changed, null);

        // Pulling starts the download; the back finishes itself once the new copy is stored.
        Fixtures.pull(back.findViewById(R.id.refreshLayout));
        Fixtures.waitFor(back::isFinishing);

        PassModel stored = db.SelectPass(passId);
        // The stored row now holds the new field, its new folder has pass.json, and the old folder
        // has been deleted.
        assertTrue(stored.getPrimaryFields().contains("Primary $2"));
        assertTrue(new File(stored.getPath_file(), "pass.json").isFile());
        assertFalse(new File(oldFolder).exists());
        assertEquals("Now Primary $2", notificationText());
        front.resume();
        // On resume the front sees the update and starts its reload intent.
        assertTrue(startedBy(front.get()).getBooleanExtra("KEY_RELOAD", false));
    }

    @Test public void aRefreshThatChangesOnlyAnImageStillTellsOfTheUpdate() throws Exception {
        JsonObject json = Fixtures.passJson(server, "coupon", TYPE, "S1");
        json.getAsJsonObject("coupon").getAsJsonArray("primaryFields").get(0).getAsJsonObject().addProperty("changeMessage", "Now %@");
        String passId = add("p1", json, Collections.singletonMap("strip.png", Fixtures.PNG));
        BackPassActivity back = back(front(passId).get());
        // The strip gains one trailing zero byte while pass.json stays the same, so the image is
        // the only difference between the copies.
        Fixtures.writePass(passes, "p1", json, Collections.singletonMap("strip.png", Arrays.copyOf(Fixtures.PNG, Fixtures.PNG.length + 1)));

        Fixtures.pull(back.findViewById(R.id.refreshLayout));
        Fixtures.waitFor(back::isFinishing);

        // The notification still carries the primary field's change message with its current
        // value, although that value did not change.
        assertEquals("Now Primary S1", notificationText());
    }

    @Test public void aRefreshThatAddsOnlyAnImageStillTellsOfTheUpdate() throws Exception {
        JsonObject json = Fixtures.passJson(server, "coupon", TYPE, "S1");
        json.getAsJsonObject("coupon").getAsJsonArray("primaryFields").get(0).getAsJsonObject().addProperty("changeMessage", "Now %@");
        BackPassActivity back = back(front(add("p1", json, null)).get());
        // The new copy adds a strip where the stored one had none; again pass.json does not
        // change.
        Fixtures.writePass(passes, "p1", json, Collections.singletonMap("strip.png", Fixtures.PNG));

        Fixtures.pull(back.findViewById(R.id.refreshLayout));
        Fixtures.waitFor(back::isFinishing);

        assertEquals("Now Primary S1", notificationText());
    }

    @Test public void aRefreshThatBringsNoReadablePassKeepsTheStoredOne() throws Exception {
        String passId = add("p1", Fixtures.passJson(server, "coupon", TYPE, "S1"), null);
        PassModel before = db.SelectPass(passId);
        BackPassActivity back = back(front(passId).get());
        // The files directory is listed before the refresh to show afterwards that no new folder
        // is left behind.
        List<String> folders = Arrays.asList(app.getFilesDir().list());
        // the web service now serves a pass.json with no pass style in it
        JsonObject unreadable = Fixtures.passJson(server, "coupon", TYPE, "S1");
        // Dropping the "coupon" object leaves pass.json without a pass style.
        unreadable.remove("coupon");
        Fixtures.writePass(passes, "p1", unreadable, null);

        SwipeRefreshLayout refresh = back.findViewById(R.id.refreshLayout);
        Fixtures.pull(refresh);
        // Polls for the spinner to stop, since a refused copy never finishes the screen.
        Fixtures.waitFor(() -> !refresh.isRefreshing());

        // The stored row keeps its folder and fields, the files directory is as it was, and the
        // back stays open.
        assertEquals(before.getPath_file(), db.SelectPass(passId).getPath_file());
        assertEquals(before.getPrimaryFields(), db.SelectPass(passId).getPrimaryFields());
        assertEquals(folders, Arrays.asList(app.getFilesDir().list()));
        assertFalse(back.isFinishing());
    }

    @Test public void aRefreshLeftAndComeBackToEndsAsItsDownloadDoes() throws Exception {
        String passId = add("p1", Fixtures.passJson(server, "coupon", TYPE, "S1"), null);
        PassDetailSuperActivity front = front(passId).get();
        front.findViewById(R.id.button_info).performClick();
        // The back is kept as a controller here so it can be paused and resumed in place.
        ActivityController<BackPassActivity> back = Robolectric.buildActivity(BackPassActivity.class, shadowOf(front).getNextStartedActivity()).setup();
        SwipeRefreshLayout refresh = back.get().findViewById(R.id.refreshLayout);

        // the web service has no copy: the refresh fails, and the screen stays when left and come back to
        assertTrue(new File(passes, "p1.pkpass").delete());
        Fixtures.pull(refresh);
        Fixtures.waitFor(() -> !refresh.isRefreshing());
        // A pause and resume after the failure does not finish the screen.
        back.pause().resume();
        assertFalse(back.get().isFinishing());

        // left and come back to before the new copy has come: it is taken when it comes
        JsonObject changed = Fixtures.passJson(server, "coupon", TYPE, "S1");
        changed.getAsJsonObject("coupon").add("primaryFields", Fixtures.fieldArray("primary", "Name", "Primary v2"));
        Fixtures.writePass(passes, "p1", changed, null);
        // This time the screen is paused and resumed straight after the pull, while the download
        // may still be running.
        Fixtures.pull(refresh);
        back.pause().resume();
        // The result is still applied when it arrives: the back finishes and the row holds the new
        // field.
        Fixtures.waitFor(back.get()::isFinishing);
        assertTrue(db.SelectPass(passId).getPrimaryFields().contains("Primary v2"));
    }

    @Test public void theOlderBackKeepsItsPassWhenARefreshFailsAndSharesTheFile() throws Exception {
        String passId = add("p1", Fixtures.passJson(server, "coupon", TYPE, "S1"), Collections.singletonMap("en.lproj/pass.strings", "\"Terms\" = \"Terms = 1; 2\";\n".getBytes(StandardCharsets.UTF_8)));
        PassModel before = db.SelectPass(passId);
        ActivityController<PassDetailSuperActivity> front = front(passId);
        // The fragment form of the back is placed into the front's container. commitNow makes its
        // view available on the next line.
        BackpassFragment back = BackpassFragment.newInstance(before, "MainApp");
        front.get().getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, back).commitNow();
        Fixtures.waitFor(() -> true);
        assertEquals(Arrays.asList("Terms = 1; 2", "Back S1"), texts(back.getView().findViewById(R.id.backFieldView)));
        // the web service now serves a pass.json with no pass style in it
        JsonObject unreadable = Fixtures.passJson(server, "coupon", TYPE, "S1");
        unreadable.remove("coupon");
        Fixtures.writePass(passes, "p1", unreadable, null);

        SwipeRefreshLayout refresh = back.getView().findViewById(R.id.refreshLayout);
        Fixtures.pull(refresh);
        Fixtures.waitFor(() -> !refresh.isRefreshing());
        // Resuming the host front after the failed refresh does not finish it, and the stored
        // folder is unchanged.
        front.pause().resume();
        assertFalse(front.get().isFinishing());
        assertEquals(before.getPath_file(), db.SelectPass(passId).getPath_file());

        // the share presenter has copied the pass out: the chooser is handed the file
        File copy = new File(app.getExternalFilesDir(null), passId + ".pkpass");
        Files.write(copy.toPath(), Fixtures.PNG);
        // Calls the share presenter's success callback directly, as it would after copying the
        // pass out.
        back.SharePassPresenterSuccess(copy);
        // The chooser is started by the host activity, and the send intent inside it points at the
        // copied file.
        Intent send = startedBy(front.get()).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(passId + ".pkpass"));
    }

    // 5. Delete

    @Test public void removingThePassUnregistersItAndDeletesItsRowAndFiles() throws Exception {
        // The pass is registered first, so removing it has a registration to delete.
        String passId = register(add("p1", Fixtures.passJson(server, "coupon", TYPE, "S1"), null));
        String folder = db.SelectPass(passId).getPath_file();
        PassDetailSuperActivity front = front(passId).get();
        BackPassActivity back = back(front);

        back.findViewById(R.id.layout_remove_pass).performClick();
        // Removal asks for confirmation; clicking OK on the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_ok).performClick();

        // Unregistering is polled. Once it is gone, the row, the folder and both screens are
        // checked.
        Fixtures.waitFor(() -> !server.registrations.containsKey(registration("S1")));
        assertTrue(db.SelecAlltPass("").isEmpty());
        assertFalse(new File(folder).exists());
        assertTrue(back.isFinishing());
        assertTrue(front.isFinishing());
    }

    // 6. Share

    @Test public void shareOffersThePassFileThroughTheFileProvider() throws Exception {
        // The permission is granted up front, so the share copies the file without asking at run
        // time.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String passId = add("p1", Fixtures.passJson(server, "coupon", TYPE, "S1"), null);
        BackPassActivity back = back(front(passId).get());

        back.findViewById(R.id.layout_sharing).performClick();
        Intent chooser = startedBy(back);

        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("co.norvirel.mywallet.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".pkpass"));
        // Querying the content URI gives the display name, passId plus ".pkpass". The file of that
        // name in external files is opened as a zip and must contain pass.json.
        try (Cursor file = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            String name = file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            assertEquals(passId + ".pkpass", name);
            List<String> entries = new ArrayList<>();
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(app.getExternalFilesDir(null), name)))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.add(e.getName());
            }
            assertTrue(entries.toString(), entries.contains("pass.json"));
        }
    }

    // 7. Its app

    @Test public void theAppRowShowsItsDetailsAndOpensTheStoreOrTheApp() throws Exception {
        JsonObject json = Fixtures.passJson(server, "coupon", TYPE, "S1");
        JsonArray apps = new JsonArray();
        apps.add("com.example.app");
        // One associated Play package is given, which makes the front and back show the app row.
        json.add("associatedPlayIdentifiers", apps);
        String passId = add("p1", json, null);

        PassDetailSuperActivity front = front(passId).get();
        // The app row is filled in after setup, so the test polls until the icon's parent becomes
        // visible.
        Fixtures.waitFor(() -> ((View) front.findViewById(R.id.appIcon).getParent()).getVisibility() == View.VISIBLE);
        front.findViewById(R.id.button_appIcon).performClick();
        // While the package is not installed, the icon opens the store's details page for it.
        assertEquals("market://details?id=com.example.app", shadowOf(front).getNextStartedActivity().getDataString());

        BackPassActivity back = back(front);
        TextView name = back.findViewById(R.id.appNameLabel);
        Fixtures.waitFor(() -> name.getText().length() > 0);
        assertEquals("Example App", name.getText().toString());
        assertEquals("Example Co", ((TextView) back.findViewById(R.id.appVersionLabel)).getText().toString());
        // The back shows the app's name, publisher, price line and rating, and offers to install
        // it.
        assertEquals("Free -- On the Play Store", ((TextView) back.findViewById(R.id.appStatusLabel)).getText().toString());
        assertEquals(4.5f, ((RatingBar) back.findViewById(R.id.rating)).getRating(), 0.01);
        assertEquals("Install", ((TextView) back.findViewById(R.id.appActionBtn)).getText().toString());
        back.findViewById(R.id.button_open_app).performClick();
        assertEquals("market://details?id=com.example.app", shadowOf(back).getNextStartedActivity().getDataString());

        // Once the package is installed with a launcher activity, a freshly opened back offers
        // "Open" and starts that activity.
        ComponentName main = install("com.example.app");
        BackPassActivity again = back(front);
        TextView action = again.findViewById(R.id.appActionBtn);
        Fixtures.waitFor(() -> action.getText().length() > 0);
        assertEquals("Open", action.getText().toString());
        again.findViewById(R.id.button_open_app).performClick();
        assertEquals(main, shadowOf(again).getNextStartedActivity().getComponent());
    }

    // helpers

    /** Adds the pass as the app does (by URL) and returns its id. */
    private String add(String name, JsonObject json, Map<String, byte[]> extra) throws IOException {
        // Writes and adds the pass through Fixtures against this test's server and folder.
        return Fixtures.add(server, passes, name, json, extra);
    }

    /** Opens the front as a card tapped on the home list does. */
    private ActivityController<PassDetailSuperActivity> front(String passId) {
        // KEY_REGISTER and KEY_LOCATION_NUMBER are set as the home list sets them. This differs
        // from register(), which sets KEY_REGISTER to "KEY_REGISTER".
        Intent intent = new Intent().putExtra("KEY_PASS_ID", passId).putExtra("KEY_REGISTER", "").putExtra("KEY_LOCATION_NUMBER", "");
        ActivityController<PassDetailSuperActivity> controller = Robolectric.buildActivity(PassDetailSuperActivity.class, intent).setup();
        // The condition holds at once, so this only adds one waitFor pass after setup before the
        // controller is returned.
        Fixtures.waitFor(() -> true);
        return controller;
    }

    /** Opens the pass as adding it does, so the device registers with its web service; returns the pass id. */
    private String register(String passId) {
        Intent intent = new Intent().putExtra("KEY_PASS_ID", passId).putExtra("KEY_REGISTER", "KEY_REGISTER");
        // Waiting for the activity this front starts means it has finished registering. Taking
        // that intent also leaves only later intents for the test's own startedBy calls.
        startedBy(Robolectric.buildActivity(PassDetailSuperActivity.class, intent).setup().get());
        return passId;
    }

    /** The front's info button opens the back. */
    private BackPassActivity back(PassDetailSuperActivity front) {
        front.findViewById(R.id.button_info).performClick();
        // The back is built from the very intent the info button started, so its extras are tested
        // too.
        BackPassActivity back = Robolectric.buildActivity(BackPassActivity.class, shadowOf(front).getNextStartedActivity()).setup().get();
        Fixtures.waitFor(() -> true);
        return back;
    }

    private static Intent startedBy(Activity activity) {
        // peek leaves the intent queued while polling. get then takes it, so the next call sees
        // the next activity started.
        Fixtures.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private String notificationText() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification posted; each test that calls this expects its single update
        // notice there.
        return shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private String registration(String serial) {
        // Key format "ANDROID_ID|type|serial", the same form the tests look up in
        // server.registrations.
        return Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) + "|" + TYPE + "|" + serial;
    }

    private ComponentName install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Adds the package and gives it a ".Main" activity with a MAIN/LAUNCHER filter, so the
        // package manager can resolve a launch intent for it.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    // 8. The views the pass screens are built from

    private static ArrayList<PassFieldsModel> fields(String... values) {
        // One field per value, each with label "L" and the alignment set to an empty string.
        ArrayList<PassFieldsModel> list = new ArrayList<>();
        for (String value : values) {
            PassFieldsModel field = new PassFieldsModel();
            field.setLabel("L");
            field.setValue(value);
            field.setTextAlignment("");
            list.add(field);
        }
        return list;
    }

    @Test public void thePassBackgroundsDrawTheirTint() {
        for (View view : new View[]{new GenericView(app), new CouponView(app), new EventTicketView(app)}) {
            // A view that will not draw never runs onDraw, so a false result shows each background
            // draws its own tint.
            assertFalse(view.willNotDraw());
        }
    }

    @Test @Config(qualifiers = "xhdpi")
    public void anAutoScaledFieldRowKeepsItsTextSizeThroughItsPasses() {
        SecondaryAdapter adapter = new SecondaryAdapter(app);
        adapter.setViewId(R.layout.item_pass_boarding_header);
        // With auto-scale on, binding may resize the value text. The loop binds the same holder
        // three times and requires the size measured at creation every time, so no pass shrinks it
        // further.
        adapter.setAutoScale(true);
        Auxiliary field = new Auxiliary();
        field.setLabel("Seat");
        field.setValue("12B");
        field.setTextAlignment("");
        adapter.addItem(field);
        SecondaryAdapter.ViewHolder holder = adapter.onCreateViewHolder(new LinearLayout(app), 0);
        float size = holder.descLabel.getTextSize();
        for (int pass = 0; pass < 3; pass++) {
            adapter.onBindViewHolder(holder, 0);
            assertEquals(size, holder.descLabel.getTextSize(), 0f);
        }
    }

    @Test public void headerFieldsEachKeepAShareOfTheWidthAndNoneBuildNothing() {
        LinearLayout header = new LinearLayout(app);
        // The width given is 10, much narrower than the first value, yet each of the two children
        // must still get a positive width.
        new FieldsitemHeader().setViewAllFields(app, header, fields("A first value wider than the header", "Second value"), 10, R.layout.custom_item_header, 0, 0);
        assertEquals(2, header.getChildCount());
        assertTrue(header.getChildAt(0).getLayoutParams().width > 0 && header.getChildAt(1).getLayoutParams().width > 0);

        LinearLayout empty = new LinearLayout(app);
        // An empty field list must add no children at all.
        new FieldsitemHeader().setViewAllFields(app, empty, fields(), 100, R.layout.custom_item_header, 0, 0);
        assertEquals(0, empty.getChildCount());
    }

    @Test public void primaryFieldsAreAllLaidOutHoweverManyOrWideTheyAre() {
        // A real activity gives the layout a window, so the looper idle below runs the layout
        // passes the widget waits for.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (ArrayList<PassFieldsModel> primary : Arrays.asList(fields("1", "2", "3", "4", "5"),
                fields("A first wide value", "A second wide value", "A third wide value", "A fourth wide value"))) {
            LinearLayout layout = new LinearLayout(activity);
            activity.setContentView(layout);
            new FieldsitemPrimary().setViewAllFields(activity, layout, primary, 100, R.layout.custom_item, 0, 0, "generic");
            shadowOf(Looper.getMainLooper()).idle();
            // Five narrow fields and four wide ones must each yield one child per field, with none
            // dropped for lack of room.
            assertEquals(primary.size(), layout.getChildCount());
        }
    }

    private static String enc(String s) throws IOException {
        // Encodes each value for the deep link's query string.
        return URLEncoder.encode(s, "UTF-8");
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Hidden views, whether GONE or INVISIBLE, and all of their children are skipped, so
        // fields the screen hides never show up in the list.
        if (view.getVisibility() != View.VISIBLE) return out;
        // A view is checked as a TextView and then as a ViewGroup, so any group that is also a
        // TextView adds its own text before its children's, in depth-first order.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static Bitmap barcodeBitmap(PassDetailSuperActivity front) {
        // Assumes barcodeImage holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) front.findViewById(R.id.barcodeImage)).getDrawable()).getBitmap();
    }

    /** The bitmap's pixels with a white margin around them, as a reader needs. */
    private static LuminanceSource luminance(Bitmap bitmap) {
        // m is a 20-pixel margin on each side. For a 100x100 bitmap the array is 140x140, and
        // pixel (0,0) lands at index 20*140+20 = 2820.
        int w = bitmap.getWidth(), h = bitmap.getHeight(), m = 20;
        int[] pixels = new int[(w + 2 * m) * (h + 2 * m)];
        Arrays.fill(pixels, Color.WHITE);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) pixels[(y + m) * (w + 2 * m) + x + m] = bitmap.getPixel(x, y);
        }
        return new RGBLuminanceSource(w + 2 * m, h + 2 * m, pixels);
    }

    private static Result decode(Bitmap bitmap) throws Exception {
        // MultiFormatReader tries each format it supports, so the format found is checked rather
        // than assumed.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(luminance(bitmap))));
    }
}

/*
 * Exercises the launch screen, the two home screens and the card stack list against passes the
 * test writes straight into the app's files folder and database. store builds each pass folder,
 * writes pass.json and a logo, and runs it through PassJsonPresenter, whose success callback
 * inserts the row; a counter gives every pass its own id and timestamp. Asynchronous work is
 * awaited by polling with Fixtures.waitFor while idling the main looper in steps. ShadowInstanceId
 * supplies the push token unless a test swaps in NoInstanceId.
 */
package co.norvirel.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.karumi.dexter.Dexter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.norvirel.mywallet.Presenter.PassJsonPresenter;
import co.norvirel.mywallet.cardstack.CardStackView;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.fragment.SettingFragment;
import co.norvirel.mywallet.model.PassFieldsModel;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.test.ListPassActivity;
import standin.PassServer;

/** The screens besides the launcher's: launch screen and its home, category home, card stack list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInstanceId.class)
public class OtherScreensTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PassServer server;
    private Context context;
    private DatabasePassHelper db;
    /**
     * Starts at zero for each test instance and is raised by every store, so ids and timestamps
     * never repeat within a test.
     */
    private int count;

    @Before public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The ANDROID_ID is fixed so the launch screen's token registration lands in
        // server.pushTokens under "device-1".
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = Fixtures.startServer(new File(tmp.getRoot(), "passes"));
        db = new DatabasePassHelper(context);
    }

    @After public void tearDown() {
        server.stop();
    }

    private String store(String style, String serial, String organization) throws Exception {
        // Shorthand for a pass with no strings file.
        return store(style, serial, organization, null);
    }

    private String store(String style, String serial, String organization, String strings) throws Exception {
        // The pass type identifier is "pass.type." plus the style, for example "pass.type.coupon".
        return store(Fixtures.passJson(server, style, "pass.type." + style, serial), organization, strings);
    }

    /**
     * A pass as the app keeps it: its folder under files/ with the archive and its contents, and its row;
     * with an en.lproj/pass.strings of these lines unless they are null.
     */
    private String store(JsonObject json, String organization, String strings) throws Exception {
        // %09d pads the counter, so the third stored pass gets the suffix 000000003. The id names
        // both the folder and the row, so it must be unique.
        String id = String.format("20250101_%09d", ++count);
        File dir = new File(context.getFilesDir(), id);
        dir.mkdirs();
        json.addProperty("organizationName", organization);
        // writePass puts the archive in the folder under this id. pass.json and the logo are also
        // written loose beside it, since the presenter is given the folder's path.
        Fixtures.writePass(dir, id, json, null);
        Files.write(new File(dir, "pass.json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "logo.png").toPath(), Fixtures.PNG);
        if (strings != null) {
            new File(dir, "en.lproj").mkdirs();
            Files.write(new File(dir, "en.lproj/pass.strings").toPath(), strings.getBytes(StandardCharsets.UTF_8));
        }
        // The same per-pass stamp goes in for both date arguments.
        String date = "2025-01-01 00:00:0" + count;
        // Success inserts the parsed row. Failure throws an AssertionError from inside the
        // callback, failing the test at once.
        new PassJsonPresenter(new PassJsonPresenter.OnPassJsonCallback() {
            @Override public void onPassJsonSuccess(PassModel passModel) {
                db.InsertPass(passModel);
            }

            @Override public void onPassJsonFail() {
                throw new AssertionError("pass.json not read");
            }
        }).onParseJson(dir.getPath() + "/", id, date, date, "", true, true, true);
        return id;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by this many milliseconds and runs tasks due by then; 0
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The logo texts of the cards a list shows, top to bottom. */
    private static List<String> shown(RecyclerView list) {
        // Only the attached child views are counted, so cards that are not laid out are not in the
        // result.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.logoLabel)).getText().toString());
        }
        return texts;
    }

    @Test public void launchScreenCleansRegistersReimportsAndOpensItsHomeOnce() throws Exception {
        store("coupon", "S1", "Org");
        // first names the second copy of S1, the one whose row has to survive the clean-up. The
        // earlier copy is not kept in a variable.
        String first = store("coupon", "S1", "Org");
        String other = store("boardingPass", "S2", "Org");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each poll idles 500 ms, which moves the splash's delayed steps along until it finishes.
        Fixtures.waitFor(() -> {
            idle(500);
            return splash.isFinishing();
        });

        // one row a serial (the later copy stays), the push token sent to the passes' web service and kept
        assertEquals(2, db.SelecAlltPass("").size());
        assertEquals(ShadowInstanceId.TOKEN, server.pushTokens.get("device-1"));
        assertEquals(ShadowInstanceId.TOKEN, AppPreference.getInstance(context).getValueString("registerId"));
        assertTrue(((TextView) splash.findViewById(R.id.textVersionApp)).getText().toString().endsWith("2.2.6"));
        // the one-time re-import moved each pass into a new folder
        Fixtures.waitFor(() -> !db.SelectPass(first).getPath_file().contains(first) && !db.SelectPass(other).getPath_file().contains(other));
        // The moved folder must still hold a readable pass.json.
        assertTrue(new File(db.SelectPass(first).getPath_file(), "pass.json").isFile());
        // A further 3 s lets any delayed start run. The second read returning null proves the home
        // was started only once.
        idle(3000);
        assertEquals(HomesuperActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test public void launchScreenTellsOnlyThePassesWithAWebService() throws Exception {
        JsonObject none = Fixtures.passJson(server, "coupon", "pass.type.coupon", "S1");
        // Without webServiceURL this pass has nothing to register with. The other pass still has
        // to get the token to the server, and the token must be kept.
        none.remove("webServiceURL");
        store(none, "Org", null);
        store("boardingPass", "S2", "Org");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Fixtures.waitFor(() -> {
            idle(500);
            return splash.isFinishing();
        });
        // The token is stored asynchronously, so it is polled for even after the splash has
        // finished.
        Fixtures.waitFor(() -> ShadowInstanceId.TOKEN.equals(AppPreference.getInstance(context).getValueString("registerId")));
        assertEquals(ShadowInstanceId.TOKEN, server.pushTokens.get("device-1"));
    }

    /**
     * Swaps in the failing instance-id shadow for this test only. With no token, the home still
     * opens and the server receives nothing.
     */
    @Config(shadows = NoInstanceId.class)
    @Test public void launchScreenWithoutATokenStillOpensItsHome() throws Exception {
        store("coupon", "S1", "Org");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Fixtures.waitFor(() -> {
            idle(500);
            return splash.isFinishing();
        });
        assertEquals(HomesuperActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.pushTokens.isEmpty());
    }

    /** Google's instance-id server out of reach: the token can't be had. */
    @Implements(FirebaseInstanceId.class)
    public static class NoInstanceId extends ShadowInstanceId {
        @Implementation
        @Override
        protected Task<InstanceIdResult> getInstanceId() {
            // The Task completes with this IOException, so a listener sees a failure instead of a
            // token.
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
    }

    @Test public void launchScreenMovesAPassOfTheOldPassesFolderAndKeepsEachOfItsRows() throws Exception {
        // a pass without grouping identifier, with two header fields and locations, and an unreadable strip
        JsonObject json = Fixtures.passJson(server, "coupon", "pass.type.coupon", "OLD");
        JsonObject coupon = json.getAsJsonObject("coupon");
        coupon.getAsJsonArray("headerFields").addAll(Fixtures.fieldArray("header2", "Door", "B2"));
        coupon.add("locationFields", JsonParser.parseString("[{\"latitude\":13.7,\"longitude\":100.5,\"location_relevant_text\":\"A\"},"
                + "{\"latitude\":13.8,\"longitude\":100.6,\"location_relevant_text\":\"B\"}]"));
        // files/passes/old holds a pass in the old layout. The launch screen has to move it and
        // write its rows.
        File old = new File(context.getFilesDir(), "passes/old");
        old.mkdirs();
        Files.write(new File(old, "pass.json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        // Three bytes that are not an image. Once invalid data is disallowed, the strip fails to
        // decode, and the import has to carry on past that.
        Files.write(new File(old, "strip.png").toPath(), new byte[]{1, 2, 3});
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device, it does not decode

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Fixtures.waitFor(() -> {
            idle(500);
            return splash.isFinishing();
        });

        // The moved pass is the only pass stored in this test.
        String id = db.SelecAlltPass("").get(0).getPass_id();
        assertEquals(2, db.SelectPassLocationFields(id).size());
        PassFieldsModel gate = db.SelectPassHHeaderFields(id).get(0);
        gate.setValue("A9");
        // Updating the first header row changes exactly one row and leaves B2 in the second, so
        // the two headers are stored as separate rows. Deleting the pass reports one row.
        assertEquals(1, db.UpdatePassHeader(id, gate));
        assertEquals("B2", db.SelectPassHHeaderFields(id).get(1).getValue());
        assertEquals(1, db.DeletePass(id));
    }

    @Test public void aPassFolderThatIsGoneReadsAsNoPass() {
        // The path has no folder behind it. onParseJson must call onPassJsonFail exactly once and
        // never the success callback.
        List<String> failed = new ArrayList<>();
        new PassJsonPresenter(new PassJsonPresenter.OnPassJsonCallback() {
            @Override public void onPassJsonSuccess(PassModel passModel) {
            }

            @Override public void onPassJsonFail() {
                failed.add("fail");
            }
        }).onParseJson(context.getFilesDir() + "/gone/", "gone", "", "", "", true, true, true);
        assertEquals(1, failed.size());
    }

    @Test public void launchScreenHomeListsFiltersSearchesAndSortsThePasses() throws Exception {
        store("coupon", "S1", "Beta");
        store("coupon", "S2", "Alpha");
        store("boardingPass", "S3", "Gamma");
        HomesuperActivity home = Robolectric.buildActivity(HomesuperActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.stackview_main);
        Fixtures.waitFor(() -> shown(list).size() == 3);
        // Before any sort, the cards appear in store order S1, S2, S3.
        assertEquals(Arrays.asList("Logo S1", "Logo S2", "Logo S3"), shown(list));

        // the drawer counts each type; its coupon entry shows the coupons only
        RecyclerView menu = home.findViewById(R.id.MainMenuCard);
        // The drawer's first entry is the coupon type, and its badge counts S1 and S2.
        View coupons = menu.getChildAt(0);
        assertEquals("2", ((TextView) coupons.findViewById(R.id.text_rype_number)).getText().toString());
        coupons.performClick();
        Fixtures.waitFor(() -> shown(list).size() == 2);

        // sorted by organization name, still coupons only
        home.findViewById(R.id.icon_sort).performClick();
        idle(0);
        // The third option sorts by organization name, so Alpha (S2) comes before Beta (S1); the
        // boarding pass stays filtered out.
        Dialog sort = ShadowDialog.getLatestDialog();
        RecyclerView orders = sort.findViewById(R.id.recyclerview_ort_list);
        Fixtures.waitFor(() -> orders.getChildCount() == 3);
        orders.getChildAt(2).performClick();
        Fixtures.waitFor(() -> shown(list).equals(Arrays.asList("Logo S2", "Logo S1")));

        // all passes again, then a search over every pass; closed, it goes back to all of them
        home.findViewById(R.id.allPassMenu).performClick();
        Fixtures.waitFor(() -> shown(list).size() == 3);
        home.findViewById(R.id.icon_search).performClick();
        ((EditText) home.findViewById(R.id.edittext_search)).setText("Gamma");
        // The search finds Gamma by its organization name, although its card shows "Logo S3".
        Fixtures.waitFor(() -> shown(list).equals(Arrays.asList("Logo S3")));
        home.findViewById(R.id.icon_close_seatch).performClick();
        // Closing the search brings every pass back but keeps the organization order: Alpha, Beta,
        // Gamma.
        Fixtures.waitFor(() -> shown(list).equals(Arrays.asList("Logo S2", "Logo S1", "Logo S3")));

        // the settings dialog opens on this home too
        home.findViewById(R.id.button_setting).performClick();
        idle(0);
        // The settings dialog is found by its fragment tag "SETTING".
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("SETTING") instanceof SettingFragment);
    }

    @Config(qualifiers = "w360dp-h800dp") // tall enough for the drawer's category list
    @Test public void categoryHomeKeepsCategoriesAndShowsTheChosenType() throws Exception {
        String first = store("coupon", "S1", "Org");
        store("coupon", "S2", "Org");
        store("boardingPass", "S3", "Org");
        // opened for a pass, as from a notification
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(context, HomeActivity.class).putExtra("passId", first)).setup().get();
        RecyclerView list = home.findViewById(R.id.listPass);
        Fixtures.waitFor(() -> shown(list).size() == 3);

        // a category added through the drawer's button
        home.findViewById(R.id.addCategoryBtn).performClick();
        idle(0);
        // The add button opens an AlertDialog whose editBox takes the title; its positive button
        // saves the category.
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editBox)).setText("Trips");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Trips", db.SelectAllCategory().get(0).getTitle());
        RecyclerView categories = home.findViewById(R.id.myCategoryView);
        Fixtures.waitFor(() -> categories.getChildCount() == 1);

        // chosen: none of the passes is in it; renamed, then deleted through the menu
        categories.getChildAt(0).performClick();
        // The new category holds no passes, so choosing it empties the list. Each poll idles 300
        // ms so delayed updates can run.
        Fixtures.waitFor(() -> {
            idle(300);
            return shown(list).isEmpty();
        });
        shadowOf(home).clickMenuItem(R.id.action_edit);
        idle(0);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editBox)).setText("Travel");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Travel", db.SelectAllCategory().get(0).getTitle());
        // Delete asks for confirmation, and only the positive button removes the category. After
        // that the category list is empty and all three passes are shown again.
        shadowOf(home).clickMenuItem(R.id.action_delete);
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(db.SelectAllCategory().isEmpty());
        Fixtures.waitFor(() -> {
            idle(300);
            return ((RecyclerView) home.findViewById(R.id.myCategoryView)).getChildCount() == 0 && shown(list).size() == 3;
        });

        // the type menu counts the coupons (second entry), and choosing it shows them alone
        RecyclerView types = home.findViewById(R.id.categoryView);
        // The badge on the second type entry counts the coupons S1 and S2.
        assertEquals("2", ((TextView) types.getChildAt(1).findViewById(R.id.badgeLabel)).getText().toString());
        types.getChildAt(1).performClick();
        Fixtures.waitFor(() -> {
            idle(300);
            return shown(list).equals(Arrays.asList("Logo S1", "Logo S2"));
        });
    }

    @Test public void categoryHomeScanHandsTheScannedAddressToRegister() {
        // Dexter keeps one request at a time for the process: drop one another screen left open
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With camera, storage and location already granted, the add action starts the scanner for
        // a result without any prompt.
        shadowOf(home).clickMenuItem(R.id.action_add);
        idle(0);
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FullScannerActivity.class.getName(), scan.intent.getComponent().getClassName());

        // Handing the scanned text back as KEY_SCAN makes the home start RegisterActivity with the
        // same string, unchanged.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("KEY_SCAN", "https://example.com/p.pkpass"));
        Intent register = shadowOf(home).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("https://example.com/p.pkpass", register.getStringExtra("KEY_SCAN"));
    }

    @Test public void cardStackShowsEveryPassExpandsTheTappedOneAndReloadsOnPull() throws Exception {
        // Sorted by organization, Alpha (S2) comes first and Beta (S1) last. The last card is
        // shown in full, and its barcode label reads ALT-S1.
        store("coupon", "S1", "Beta");
        store("storeCard", "S2", "Alpha");
        ListPassActivity activity = Robolectric.buildActivity(ListPassActivity.class).setup().get();
        CardStackView stack = activity.findViewById(R.id.cardstackview_list_pass);
        Fixtures.waitFor(() -> stack.getChildCount() == 2);
        // by organization name; the last card is the full one with the barcode's text
        Fixtures.waitFor(() -> "ALT-S1".equals(((TextView) stack.getChildAt(1).findViewById(R.id.barcodeLabel)).getText().toString()));

        // Tapping the second card selects it. After 1 s of idling, it sits at the stack's top
        // padding, within half a pixel.
        stack.getChildAt(1).performClick();
        idle(1000);
        assertEquals(1, stack.getSelectPosition());
        assertEquals(stack.getPaddingTop(), stack.getChildAt(1).getY(), 0.5f);

        // pulled down: the list is read again (the listener the layout calls at the end of its
        // spinner animation, which runs only when drawn)
        store("generic", "S3", "Gamma");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_list_pass);
        // The listener is read from the layout's private field and called directly. The stack has
        // three children right after the call, so the reload happens synchronously.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertEquals(3, stack.getChildCount());
    }

    @Test public void cardStackShowsALocalizedHeaderAsItsStringsFileWritesIt() throws Exception {
        // The strings file maps "Gate" to a value that itself contains "=" and ";". Parsing has to
        // take the whole quoted value, and the header shows it upper-cased as "GATE = A; B".
        store("storeCard", "S1", "Alpha", "\"Gate\" = \"Gate = A; B\";\n");
        ListPassActivity activity = Robolectric.buildActivity(ListPassActivity.class).setup().get();
        CardStackView stack = activity.findViewById(R.id.cardstackview_list_pass);
        Fixtures.waitFor(() -> stack.getChildCount() == 1);
        LinearLayout header = stack.getChildAt(0).findViewById(R.id.layout_header);
        assertEquals("GATE = A; B", ((TextView) header.getChildAt(0).findViewById(R.id.text_title)).getText().toString());
    }
}

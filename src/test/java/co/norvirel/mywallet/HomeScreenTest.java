/*
 * Exercises the launch and home screen of MainAppActivity under Robolectric against a PassServer
 * started afresh for each test over a temporary folder. Tests store passes through Fixtures.add,
 * which uses the app's own add-by-URL screen, and then open the app through its launcher intent.
 * They wait until a MainAppFragment has a view, then check cards, drawer, search, sort, refresh,
 * update dialog and push-token registration. The checks read RecyclerView children, shown dialogs,
 * the app's database and preferences, and the server's pushTokens. launch destroys any earlier
 * controller first, and tearDown destroys the last one, so at most one MainAppActivity lives at a
 * time.
 */
package co.norvirel.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.config.WebAPI;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.fragment.MainAppFragment;
import co.norvirel.mywallet.fragment.SplashscreenFragment;
import co.norvirel.mywallet.model.PassModel;
import standin.PassServer;

/** Issue 4: the start and the home screen, from the launcher intent, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Each test gets a new root; passes is its "passes" subfolder, and startServer writes
     * apps.json and app.png beside it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * One test replaces this with a server reporting another version; tearDown stops whichever one
     * is current.
     */
    private PassServer server;
    private File passes;
    /**
     * Used to read the stored passes directly and to change a stored pass's notification flag
     * before a refresh.
     */
    private DatabasePassHelper db;
    /**
     * Read for the "registerId" and "OLD_VERSION_KEY" values the launch writes, and written to
     * fake an older stored version.
     */
    private AppPreference prefs;
    /**
     * Null until launch; holds the single live home activity.
     */
    private ActivityController<MainAppActivity> controller;

    @Before public void setUp() throws Exception {
        passes = new File(tmp.getRoot(), "passes");
        // startServer also sets WebAPI.URL, so it must run before any activity is built.
        server = Fixtures.startServer(passes);
        db = new DatabasePassHelper(RuntimeEnvironment.getApplication());
        prefs = AppPreference.getInstance(RuntimeEnvironment.getApplication());
        // the device's id, which the host gives every app
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After public void tearDown() {
        // so that no screen of this test stays registered for the broadcasts of the next ones
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    /** Adds a pass through the app's own add-by-URL screen. */
    private void store(String name, String style, String type, String serial) throws Exception {
        // The name fixes both the file (p1.pkpass) and the URL the add screen fetches
        // (passes/p1.pkpass).
        Fixtures.add(server, passes, name, Fixtures.passJson(server, style, type, serial), null);
    }

    /** The app's message dialog showing this text, if any. */
    private static Dialog dialogWith(String message) {
        // isShowing filters out listed dialogs that are no longer open. A null text view means the
        // dialog does not use the app's message layout.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.text_dialog_message);
            if (dialog.isShowing() && text != null && text.getText().toString().equals(message)) return dialog;
        }
        return null;
    }

    private MainAppActivity launch() {
        // Destroying the earlier screen first keeps a second launch within one test from leaving
        // two activities alive.
        if (controller != null) controller.pause().stop().destroy();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start, postCreate, resume and visible in one call.
        controller = Robolectric.buildActivity(MainAppActivity.class, launcher).setup();
        return controller.get();
    }

    private static MainAppFragment home(MainAppActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The view check skips a home fragment that has been added but has not yet built its
            // view.
            if (f instanceof MainAppFragment && f.getView() != null) return (MainAppFragment) f;
        }
        return null;
    }

    private static MainAppFragment waitForHome(MainAppActivity activity) {
        Fixtures.waitFor(() -> home(activity) != null);
        // One more idle lets work posted by the freshly shown home run before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return home(activity);
    }

    /** The logo text of each card, top to bottom, the list laid out tall enough for all of them. */
    private static List<String> cards(MainAppActivity activity) {
        // The list lays out no children until it is measured and laid out.
        RecyclerView list = home(activity).getView().findViewById(R.id.stackview_main);
        // At a fixed 480 x 4000 size, tall enough for every card in these tests, the child count
        // equals the number of passes shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> logos = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            logos.add(((TextView) list.getChildAt(i).findViewById(R.id.logoLabel)).getText().toString());
        }
        return logos;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Empty text views are kept, which is why the drawer check expects "" for a type with no
        // passes.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test public void launchSendsThePushTokenToThePassesWebServiceThenShowsHome() throws Exception {
        store("p1", "coupon", "pass.type.one", "S1");
        MainAppActivity activity = launch();
        waitForHome(activity);
        // An empty registerId means the token has not been stored yet.
        Fixtures.waitFor(() -> !prefs.getValueString("registerId").equals(""));
        // The server keys tokens by the ANDROID_ID set in setUp.
        assertEquals(prefs.getValueString("registerId"), server.pushTokens.get("device-1"));
        // "2.2.6" is the version the server started by Fixtures reports, so no update dialog is
        // expected.
        assertEquals("2.2.6", prefs.getValueString("OLD_VERSION_KEY"));
        // the server's version is the installed one: no update offered
        assertNull(dialogWith("A New Update is Available"));
    }

    @Test public void anotherVersionOnTheServerOffersTheUpdate() throws Exception {
        // A server reporting 2.3.0, newer than the installed 2.2.6, is needed to trigger the
        // offer.
        server.stop();
        server = new PassServer(passes, null, "2.3.0");
        server.start(0);
        // start(0) picks a new free port, so the app must be pointed at the new URL.
        WebAPI.URL = server.url();
        MainAppActivity activity = launch();
        Fixtures.waitFor(() -> dialogWith("A New Update is Available") != null);
        Dialog dialog = dialogWith("A New Update is Available");
        assertEquals("Version 2.2.6", ((TextView) activity.findViewById(R.id.textVersionApp)).getText().toString());

        // The OK button opens the app's store page with ACTION_VIEW and finishes the activity.
        dialog.findViewById(R.id.button_dialog_ok).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("appmarket://details?id=co.norvirel.mywallet", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test public void theTokenIsSentAgainAfterAnUpgrade() throws Exception {
        // a pass without a web service is not told the token, and does not keep it from being stored
        JsonObject none = Fixtures.passJson(server, "coupon", "pass.type.none", "S0");
        none.remove("webServiceURL");
        Fixtures.add(server, passes, "p0", none, null);
        store("p1", "coupon", "pass.type.one", "S1");
        waitForHome(launch());
        // The token reaching the server and the preference being written are separate steps, so
        // both are awaited.
        Fixtures.waitFor(() -> server.pushTokens.containsKey("device-1"));
        Fixtures.waitFor(() -> !prefs.getValueString("registerId").equals(""));

        // the same token on the same version is not sent again
        server.pushTokens.clear();
        waitForHome(launch());
        // This is checked straight after home appears on the relaunch: nothing was posted.
        assertTrue(server.pushTokens.isEmpty());

        // a version older than the installed one was stored: sent again
        prefs.setValueString("OLD_VERSION_KEY", "2.2.5");
        waitForHome(launch());
        Fixtures.waitFor(() -> server.pushTokens.containsKey("device-1"));
    }

    @Test public void offlineTheSplashWaitsItsDelayThenShowsHome() throws Exception {
        store("p1", "coupon", "pass.type.one", "S1");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainAppActivity activity = launch();
        // 2900 ms of looper time is still short of the splash delay, so the splash is still on
        // top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SplashscreenFragment);
        // After 200 ms more (3100 ms in total), home is shown; the delay therefore lies between
        // 2900 and 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, cards(activity).size());
        // Nothing is sent to the server while offline.
        assertTrue(server.pushTokens.isEmpty());

        // offline as the splash starts, online again by the time it shows: it still goes on after its delay
        controller.pause().stop().destroy();
        // Create and start are split from the rest so the network can come back between start and
        // postCreate.
        controller = Robolectric.buildActivity(MainAppActivity.class, activity.getIntent()).create().start();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        controller.postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, cards(controller.get()).size());
    }

    @Test public void storedPassesShowAsCardsAndATapOpensThePass() throws Exception {
        store("p1", "coupon", "pass.type.one", "S1");
        store("p2", "boardingPass", "pass.type.two", "S2");
        MainAppActivity activity = launch();
        waitForHome(activity);
        // One card per stored pass.
        assertEquals(2, cards(activity).size());
        RecyclerView list = home(activity).getView().findViewById(R.id.stackview_main);
        shadowOf(Looper.getMainLooper()).idle();
        // the cards above the last show their header only
        assertEquals(Arrays.asList("Logo S1", "GATE", "A1"), texts(list.getChildAt(0).findViewById(R.id.passView)));
        // the last card is the whole boarding pass, in the pass's colours
        View full = list.getChildAt(1);
        // Labels appear upper-cased ("Gate" becomes "GATE"). Only the first five texts are
        // compared, covering the logo, header and primary field.
        assertEquals(Arrays.asList("Logo S2", "GATE", "A1", "NAME", "Primary S2"), texts(full.findViewById(R.id.passView)).subList(0, 5));
        assertTrue(texts(full).containsAll(Arrays.asList("SEAT", "12B", "CLASS", "Economy", "ALT-S2")));
        // foregroundColor rgb(255, 255, 255) becomes 0xFFFFFFFF.
        assertEquals(0xFFFFFFFF, ((TextView) full.findViewById(R.id.logoLabel)).getCurrentTextColor());
        // labelColor rgb(200, 200, 200) becomes 0xFFC8C8C8, since 200 is 0xC8.
        assertEquals(0xFFC8C8C8, ((TextView) full.findViewById(R.id.primaryLabel)).getCurrentTextColor());
        // The boarding pass carries transitType PKTransitTypeAir, so its transit icon is shown.
        assertTrue(full.findViewById(R.id.transitTypeImage).isShown());

        ((ViewGroup) list.getChildAt(0).findViewById(R.id.passContainer)).getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PassDetailSuperActivity.class.getName(), detail.getComponent().getClassName());
        // Cards sort by organization name, "Org S1" before "Org S2", so the first row by name is
        // the tapped pass.
        assertEquals(db.SelecAlltPass(" ORDER BY organizationname ASC").get(0).getPass_id(), detail.getStringExtra("KEY_PASS_ID"));
    }

    @Test public void aHeaderCardIsShownInItsOwnPassLanguage() throws Exception {
        // The extra entry maps the label "Gate" to "Gate = EN" in the pass's English strings.
        Fixtures.add(server, passes, "p1", Fixtures.passJson(server, "coupon", "pass.type.one", "S1"),
                Collections.singletonMap("en.lproj/pass.strings", "\"Gate\" = \"Gate = EN\";\n".getBytes(StandardCharsets.UTF_8)));
        // A second pass sorting after it keeps p1 as a header-only card.
        store("p2", "boardingPass", "pass.type.two", "S2");
        MainAppActivity activity = launch();
        waitForHome(activity);
        // Called only to lay the list out, so its children exist.
        cards(activity);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home(activity).getView().findViewById(R.id.stackview_main);
        assertEquals(Arrays.asList("Logo S1", "GATE = EN", "A1"), texts(list.getChildAt(0).findViewById(R.id.passView)));
    }

    @Test public void theFullCardShowsAPassWithNoPrimaryFieldAndFadesItsBarcodeOnceExpired() throws Exception {
        String[] styles = {"generic", "eventTicket", "storeCard"};
        for (int i = 0; i < styles.length; i++) {
            // each pass sorts after the earlier ones, so it is the full card at the next launch
            JsonObject json = Fixtures.passJson(server, styles[i], "pass.type." + i, "S" + i);
            // An empty primaryFields array leaves the full card with no primary field.
            json.getAsJsonObject(styles[i]).add("primaryFields", new JsonArray());
            // The expiration date is in the past.
            json.addProperty("expirationDate", "2020-01-01T10:00:00Z");
            Fixtures.add(server, passes, "p" + i, json, null);
            MainAppActivity activity = launch();
            waitForHome(activity);
            // The pass just added sorts last by name, so index i is the full card.
            assertEquals("Logo S" + i, cards(activity).get(i));
            View full = ((RecyclerView) home(activity).getView().findViewById(R.id.stackview_main)).getChildAt(i);
            // 0xFF757575 is the grey the barcode label takes for an expired pass.
            assertEquals(0xFF757575, ((TextView) full.findViewById(R.id.barcodeLabel)).getCurrentTextColor());
        }
    }

    @Test public void theDrawerCountsEachTypeAndFiltersByIt() throws Exception {
        store("p1", "coupon", "pass.type.one", "S1");
        store("p2", "boardingPass", "pass.type.two", "S2");
        MainAppActivity activity = launch();
        View home = waitForHome(activity).getView();
        RecyclerView menu = home.findViewById(R.id.MainMenuCard);
        // The drawer must be measured and laid out before its rows exist.
        menu.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 480, 2000);
        // The texts come in name and count pairs: Coupon 1, Boarding pass 1, and an empty count
        // for Event ticket with no passes.
        assertEquals(Arrays.asList("Coupon", "1", "Boarding pass", "1", "Event ticket", ""), texts(menu).subList(0, 6));

        // The first drawer row is Coupon, which leaves only the coupon S1.
        menu.getChildAt(0).performClick();
        // 300 ms of looper time lets the posted filtering run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("Logo S1"), cards(activity));
        // All passes clears the type filter.
        home.findViewById(R.id.allPassMenu).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList("Logo S1", "Logo S2"), cards(activity));
    }

    @Test public void theSearchBoxFindsPassesByKeyword() throws Exception {
        store("p1", "coupon", "pass.type.one", "S1");
        store("p2", "boardingPass", "pass.type.two", "S2");
        MainAppActivity activity = launch();
        View home = waitForHome(activity).getView();
        home.findViewById(R.id.icon_search).performClick();
        ((EditText) home.findViewById(R.id.edittext_search)).setText("Primary S2");
        // The result is checked without idling, so filtering happens as the text changes.
        assertEquals(Arrays.asList("Logo S2"), cards(activity));
        home.findViewById(R.id.icon_close_seatch).performClick();
        assertEquals(Arrays.asList("Logo S1", "Logo S2"), cards(activity));
    }

    @Test public void theSortPopupReordersTheList() throws Exception {
        store("p1", "coupon", "pass.type.one", "S1");
        // Pauses of over a second give each pass a distinct creation time. The passes are stored
        // in the order S1, S3, S2.
        Thread.sleep(1100);
        store("p3", "coupon", "pass.type.one", "S3");
        Thread.sleep(1100);
        store("p2", "coupon", "pass.type.one", "S2");
        MainAppActivity activity = launch();
        View home = waitForHome(activity).getView();
        // The default order is by organization name.
        assertEquals(Arrays.asList("Logo S1", "Logo S2", "Logo S3"), cards(activity));

        // With S2 created newest and S1 oldest, item 0 gives newest first, item 1 oldest first,
        // and item 2 back to name order.
        String[] orders = {"[Logo S2, Logo S3, Logo S1]", "[Logo S1, Logo S3, Logo S2]", "[Logo S1, Logo S2, Logo S3]"};
        for (int i = 0; i < orders.length; i++) {
            home.findViewById(R.id.icon_sort).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            // The popup's listener is called directly with the item at index i.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
            assertEquals(orders[i], cards(activity).toString());
        }
    }

    @Test public void pullToRefreshTakesTheServersChangedPass() throws Exception {
        store("p1", "coupon", "pass.type.one", "S1");
        MainAppActivity activity = launch();
        View home = waitForHome(activity).getView();
        com.google.gson.JsonObject changed = Fixtures.passJson(server, "coupon", "pass.type.one", "S1");
        changed.addProperty("logoText", "Logo S1 changed");
        // Overwriting p1.pkpass makes the server serve the changed pass.
        Fixtures.writePass(passes, "p1", changed, null);
        // the user turned the pass's notifications off, as its back's switch does
        PassModel stored = db.SelecAlltPass("").get(0);
        stored.setIs_allow_notification(false);
        db.UpdatePassIs_Auto_update_suggest(stored);

        // After the pull, Fixtures.pull calls the refresh listener itself.
        Fixtures.pull(home.findViewById(R.id.refreshLayout_stack_main));
        Dialog progress = ShadowDialog.getLatestDialog();
        // "0 / 1" means no pass has been updated yet, out of one.
        assertEquals("0 / 1", ((TextView) progress.findViewById(R.id.text_peogress)).getText().toString());
        // Two seconds of looper time let the refresh's posted steps run before waiting for the
        // dialog to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fixtures.waitFor(() -> !progress.isShowing());
        assertEquals(Arrays.asList("Logo S1 changed"), cards(activity));
        PassModel updated = db.SelecAlltPass("").get(0);
        // The update keeps the pass's original creation date and the user's notification choice,
        // and turns auto-update on.
        assertEquals(stored.getCreatedDate(), updated.getCreatedDate());
        assertFalse(updated.getIs_allow_notification());
        assertTrue(updated.getIs_auto_update());
    }

    @Test public void aPassWhoseWebServiceFailsKeepsItsCopyAndTheOthersStillUpdate() throws Exception {
        store("p1", "coupon", "pass.type.one", "S1");
        store("p2", "coupon", "pass.type.one", "S2");
        MainAppActivity activity = launch();
        View home = waitForHome(activity).getView();
        // With p1's file gone, the server cannot serve p1 on refresh.
        assertTrue(new File(passes, "p1.pkpass").delete());
        com.google.gson.JsonObject changed = Fixtures.passJson(server, "coupon", "pass.type.one", "S2");
        changed.addProperty("logoText", "Logo S2 changed");
        Fixtures.writePass(passes, "p2", changed, null);

        Fixtures.pull(home.findViewById(R.id.refreshLayout_stack_main));
        Dialog progress = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fixtures.waitFor(() -> !progress.isShowing());
        // S1 keeps its old logo while S2 takes the change; both stay in name order.
        assertEquals(Arrays.asList("Logo S1", "Logo S2 changed"), cards(activity));
    }

    @Test public void whatAnAddReportsReachesTheHomeScreen() throws Exception {
        waitForHome(launch());
        // Home is paused, as it is while another screen is on top.
        controller.pause();
        // a scanned code that is no pass address: the add screen fails and reports it to the home screen
        RegisterActivity add = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("KEY_SCAN", "MEMBER 1234")).setup().get();
        Fixtures.waitFor(add::isFinishing);
        // The report is not shown while home is paused.
        assertNull(dialogWith("MEMBER 1234"));
        controller.resume();
        // Once home resumes, the reported text appears in its message dialog with an OK button.
        assertTrue(dialogWith("MEMBER 1234").findViewById(R.id.button_dialog_ok).isShown());
    }
}

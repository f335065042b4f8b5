/*
 * End-to-end Robolectric tests of each way a pass is added: by URL, from another app (link, file,
 * content stream), by deep link with check-in, by install referrer, from the catalog, by QR scan
 * and by web page download, plus the failure paths. Each test writes .pkpass files into a
 * temporary passes folder and fetches them from a local server under its passes/ path. Started
 * activities are read back in order from the application's started-activity queue, and each next()
 * call consumes one intent. Work that finishes later is awaited with Fixtures.waitFor, mostly by
 * polling the pass table through db. assertAddedAndShown is the shared success check: the pass
 * row, its extracted files and the detail screen.
 */
package co.norvirel.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import co.norvirel.mywallet.DeepLink.DeepLinkActivity;
import co.norvirel.mywallet.WebView.WebViewCheckin;
import co.norvirel.mywallet.WebView.WebViewScan;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;
import standin.PassServer;

@RunWith(RobolectricTestRunner.class)
public class AddPassTest {
    /**
     * A fresh folder per test, removed afterwards, so no served pass or written file carries over
     * between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PassServer server;
    private File passes;
    private Application app;
    private DatabasePassHelper db;

    /**
     * A new server per test, so its served files and recorded check-ins start empty; db reads the
     * same store the activities write, which the waits poll.
     */
    @Before public void setUp() throws Exception {
        passes = new File(tmp.getRoot(), "passes");
        server = Fixtures.startServer(passes);
        app = RuntimeEnvironment.getApplication();
        db = new DatabasePassHelper(app);
    }

    /**
     * Stops this test's server so the next setUp starts its own.
     */
    @After public void tearDown() {
        server.stop();
    }

    @Test public void byUrlStoresThePassAndOpensItsDetail() throws Exception {
        Fixtures.writePass(passes, "p1", Fixtures.passJson(server, "coupon", "pass.type.one", "S1"), null);
        DatabasePassHelper db = new DatabasePassHelper(RuntimeEnvironment.getApplication());
        // KEY_SCAN carries the pass address; setup() drives create, start and resume, so the
        // download begins without further calls.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("KEY_SCAN", server.url() + "passes/p1.pkpass")).setup().get();
        // The pass is stored after the activity is built, so the test polls until exactly one row
        // exists.
        Fixtures.waitFor(() -> db.SelecAlltPass("").size() == 1);
        assertEquals("S1", db.SelecAlltPass("").get(0).getSerialnumber());
        // The detail screen is the last step of a successful add.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PassDetailSuperActivity.class.getName(), next.getComponent().getClassName());
        // its authentication token stays out of the log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("token-S1"));
    }

    @Test public void fromAnotherAppALinkIsDownloadedAndAFileCopiedAfterThePermission() throws Exception {
        Fixtures.writePass(passes, "p1", Fixtures.passJson(server, "eventTicket", "pass.type.one", "S1"), null);
        // An http link needs no storage permission, so it is downloaded and shown straight away.
        Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "passes/p1.pkpass"))).setup();
        assertAddedAndShown(1, "S1");

        // A file: the storage permission's screen covers the import; refused, the import closes.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null); // one request at a time per process; drop any left open
        // Written outside the served folder, so this pass is reachable only as a file URI.
        File file = Fixtures.writePass(tmp.getRoot(), "shared", Fixtures.passJson(server, "generic", "pass.type.two", "S2"), null);
        ImportActivity refused = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        // Dexter starts its own DexterActivity for the request; the test builds it from the
        // recorded intent and answers the request itself, as Robolectric shows no dialog.
        DexterActivity denial = Robolectric.buildActivity(DexterActivity.class, next(DexterActivity.class)).setup().get();
        // Passing the recorded request code makes the answer match the open request.
        denial.onRequestPermissionsResult(shadowOf(denial).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Refused: the import closes and stores nothing, so the count stays at one.
        Fixtures.waitFor(refused::isFinishing);

        // Granted, it is copied.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        // The controller is kept so the import can be paused and resumed as the permission screen
        // covers and uncovers it.
        ActivityController<ImportActivity> importing = Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
        Intent permissionIntent = next(DexterActivity.class);
        importing.pause();
        DexterActivity permission = Robolectric.buildActivity(DexterActivity.class, permissionIntent).setup().get();
        // The results array alone does not change what checkSelfPermission reports, so the grant
        // is also recorded on the application.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Fixtures.waitFor(() -> db.SelecAlltPass("").size() == 2);
        assertTrue(permission.isFinishing());
        // Still there to show the pass once the permission screen is gone.
        assertFalse(importing.get().isFinishing());
        importing.resume();
        assertAddedAndShown(2, "S2");
        assertTrue(importing.get().isFinishing());
    }

    @Test public void aSharedFileWhoseStreamArrivesInPartsIsCopiedWhole() throws Exception {
        File file = Fixtures.writePass(tmp.getRoot(), "shared", Fixtures.passJson(server, "generic", "pass.type.two", "S2"), null);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // No real provider exists for this URI; the resolver shadow hands out the stream
        // registered for it.
        Uri uri = Uri.parse("content://files.example/shared.pkpass");
        // a provider's stream that has only its first part ready when it is opened
        shadowOf(app.getContentResolver()).registerInputStream(uri, new SequenceInputStream(
                new ByteArrayInputStream(bytes, 0, 100), new ByteArrayInputStream(bytes, 100, bytes.length - 100)));
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null); // one request at a time per process; drop any left open
        // Granted beforehand, so no permission screen has to be answered.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(ImportActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        assertAddedAndShown(1, "S2");
    }

    /**
     * Swaps in the recording shadow so the check-in POST can be inspected.
     */
    @Test @Config(shadows = PostRecordingWebView.class)
    public void deepLinkAddsAPassNotStoredAndChecksInWithOneStored() throws Exception {
        Fixtures.writePass(passes, "p1", Fixtures.passJson(server, "storeCard", "pass.type.one", "S1"), null);
        // appendQueryParameter encodes "V1&2", so the & reaches the app as part of value instead
        // of splitting the query.
        Uri link = Uri.parse("mywallet://pass").buildUpon()
                .appendQueryParameter("url", server.url() + "passes/p1.pkpass")
                .appendQueryParameter("passtype", "pass.type.one")
                .appendQueryParameter("value", "V1&2")
                .appendQueryParameter("checkinUrl", server.url() + "checkin").build();

        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        AppPreference preference = new AppPreference(app);
        // The deep link stores the check-in data and address in preferences before anything else.
        assertEquals("V1&2", preference.getValueString("PREF_CHECKIN_DATA"));
        assertEquals(server.url() + "checkin", preference.getValueString("PREF_CHECKIN_URL"));
        // The pass type is not stored yet, so the link goes to RegisterActivity with its url.
        Intent register = next(RegisterActivity.class);
        assertEquals(server.url() + "passes/p1.pkpass", register.getStringExtra("KEY_SCAN"));
        Robolectric.buildActivity(RegisterActivity.class, register).setup();
        PassModel pass = assertAddedAndShown(1, "S1");

        // Same link again: the pass type is now stored, so it opens the check-in page instead of
        // adding.
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        WebViewCheckin checkin = Robolectric.buildActivity(WebViewCheckin.class, next(WebViewCheckin.class)).setup().get();
        WebView webView = checkin.findViewById(R.id.webView);
        PostRecordingWebView web = Shadow.extract(webView);
        assertEquals(server.url() + "checkin", web.postedUrl);
        // Form encoding turns & into %26 and the serial array ["S1"] into %5B%22S1%22%5D.
        assertEquals("value=V1%262&serial=%5B%22S1%22%5D", new String(web.postedData, StandardCharsets.UTF_8));
        // The web view's part: it posts the data and runs the page, which calls the bridge.
        String page = post(web.postedUrl, web.postedData);
        // The server received the decoded value and the serials as a JSON array.
        assertEquals(Collections.singletonList("V1&2 [\"S1\"]"), server.checkins);
        // Robolectric runs no JavaScript, so the test calls the bridge object with what the page
        // would pass.
        assertTrue(page.contains("MywalletApp.postMessage('open')"));
        ((WebViewCheckin.WebAppInterface) shadowOf(webView).getJavascriptInterface("MywalletApp")).postMessage("open");
        // The "open" message opens the detail of the stored pass and closes the check-in screen.
        assertEquals(pass.getPass_id(), next(PassDetailSuperActivity.class).getStringExtra("KEY_PASS_ID"));
        assertTrue(checkin.isFinishing());

        // A check-in page on another host than the pass's web service is not sent its serials.
        Uri elsewhere = Uri.parse("mywallet://pass?passtype=pass.type.one&value=V1&checkinUrl=https%3A%2F%2Fcheckin.example%2Fcheckin");
        // checkinUrl decodes to an https address on a host other than the local server's.
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, elsewhere)).setup();
        WebViewCheckin other = Robolectric.buildActivity(WebViewCheckin.class, next(WebViewCheckin.class)).setup().get();
        // A null postedUrl means postUrl was never called for this page.
        assertNull(((PostRecordingWebView) Shadow.extract(other.findViewById(R.id.webView))).postedUrl);
        assertTrue(other.isFinishing());
    }

    /**
     * The referrer arrives as an extra of the broadcast itself.
     */
    @Test public void installReferrerAddsTheReferredPass() throws Exception {
        Fixtures.writePass(passes, "p1", Fixtures.passJson(server, "boardingPass", "pass.type.one", "S1"), null);
        new AppNewInstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", server.url() + "passes/p1.pkpass"));
        assertAddedAndShown(1, "S1");
    }

    @Test public void installReferrerFromPlaysServiceOpensRegisterAndAddsThePass() throws Exception {
        Fixtures.writePass(passes, "p1", Fixtures.passJson(server, "boardingPass", "pass.type.one", "S1"), null);
        // The host's part: Play's referrer service is installed and answers with the referrer.
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        play.setLongVersionCode(80837300);
        // Makes Play appear installed to the package manager, which the referrer client looks up
        // before binding.
        shadowOf(app.getPackageManager()).installPackage(play);
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = service.getPackageName();
        resolved.serviceInfo.name = service.getClassName();
        // Without this entry the bind intent would resolve to no service.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service), resolved);
        // Binding to the component returns this stub; a is the call that answers the referrer
        // request, here with the pass address under install_referrer.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override public Bundle a(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", server.url() + "passes/p1.pkpass");
                return details;
            }
        });

        // No referrer extra, so the receiver has to ask the service.
        new AppNewInstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER"));
        // Runs the bind callbacks queued on the main looper, after which RegisterActivity has been
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent register = next(RegisterActivity.class);
        assertEquals(server.url() + "passes/p1.pkpass", register.getStringExtra("KEY_SCAN"));
        // Started from a receiver rather than an activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((register.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Robolectric.buildActivity(RegisterActivity.class, register).setup();
        assertAddedAndShown(1, "S1");
    }

    @Test public void catalogFromTheHomeAddButtonAddsTheTappedPass() throws Exception {
        Fixtures.writePass(passes, "p1", Fixtures.passJson(server, "coupon", "pass.type.one", "S1"), null);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainAppActivity home = Robolectric.buildActivity(MainAppActivity.class, launcher).setup().get();
        // The add button may appear only after the home screen has finished loading, so the test
        // waits for it.
        Fixtures.waitFor(() -> home.findViewById(R.id.fab) != null);
        home.findViewById(R.id.fab).performClick();

        MenuSelectCardActivity menu = Robolectric.buildActivity(MenuSelectCardActivity.class, next(MenuSelectCardActivity.class)).setup().get();
        RecyclerView list = menu.findViewById(R.id.viewMenuSelectCard);
        // One file is served, so the catalog must list exactly one entry.
        Fixtures.waitFor(() -> list.getChildCount() == 1);
        // The entry's short title comes from the fixture's pass.json for serial S1.
        assertEquals("Org S1", ((TextView) list.getChildAt(0).findViewById(R.id.text_short_title)).getText().toString());
        list.getChildAt(0).performClick();
        Intent register = next(RegisterActivity.class);
        assertEquals(server.url() + "passes/p1.pkpass", register.getStringExtra("KEY_SCAN"));
        Robolectric.buildActivity(RegisterActivity.class, register).setup();
        assertAddedAndShown(1, "S1");
    }

    @Test public void scannedQrCodeAddsItsPass() throws Exception {
        Fixtures.writePass(passes, "p1", Fixtures.passJson(server, "coupon", "pass.type.one", "S1"), null);
        // Camera granted up front so the scanner opens without a permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MenuSelectCardActivity menu = Robolectric.buildActivity(MenuSelectCardActivity.class).setup().get();
        menu.findViewById(R.id.layout_scan).performClick();
        FullScannerActivity scanner = Robolectric.buildActivity(FullScannerActivity.class, next(FullScannerActivity.class)).setup().get();
        // The camera's part: the scanner library hands over what it decoded.
        scanner.barcodeResult(new BarcodeResult(new Result(server.url() + "passes/p1.pkpass", null, null, BarcodeFormat.QR_CODE), null));
        Intent register = next(RegisterActivity.class);
        assertEquals(server.url() + "passes/p1.pkpass", register.getStringExtra("KEY_SCAN"));
        Robolectric.buildActivity(RegisterActivity.class, register).setup();
        assertAddedAndShown(1, "S1");
    }

    @Test public void webPageDownloadAddsThePass() throws Exception {
        Fixtures.writePass(passes, "p1", Fixtures.passJson(server, "coupon", "pass.type.one", "S1"), null);
        WebViewScan page = Robolectric.buildActivity(WebViewScan.class, new Intent(app, WebViewScan.class).putExtra("url", server.url() + "offers")).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webView));
        assertEquals(server.url() + "offers", web.getLastLoadedUrl());
        // A link for an app that isn't installed leaves the page open.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, starting an intent nothing resolves throws
        // ActivityNotFoundException; the page must catch it and stay open.
        web.getWebViewClient().shouldOverrideUrlLoading(page.findViewById(R.id.webView), "examplepay://pay?id=1");
        assertFalse(page.isFinishing());
        // Restored so later starts are recorded without needing a resolving activity.
        shadowOf(app).checkActivities(false);
        // The web view's part: the page links to a .pkpass, which the web view hands to its download listener.
        web.getDownloadListener().onDownloadStart(server.url() + "passes/p1.pkpass", "android", "", "application/vnd.apple.pkpass", 0);
        Intent register = next(RegisterActivity.class);
        // The DOWNLOAD extra marks a hand-over from the web view, which sends a failed download to
        // the browser.
        assertTrue(register.getBooleanExtra("DOWNLOAD", false));
        Robolectric.buildActivity(RegisterActivity.class, register).setup();
        assertAddedAndShown(1, "S1");
    }

    @Test public void aFailedDownloadOpensTheAddressInTheWebViewOrTheBrowser() throws Exception {
        // 404 from a known host: the address opens in the app's web view.
        failDownload(new Intent().putExtra("KEY_SCAN", "https://app.example/passes/none.pkpass"));
        // failDownload has already waited for the activity to finish, so its fallback is the next
        // intent.
        assertEquals("https://app.example/passes/none.pkpass", next(WebViewScan.class).getStringExtra("url"));
        // A download the web view handed over: the browser.
        failDownload(new Intent().putExtra("KEY_SCAN", "https://app.example/passes/none.pkpass").putExtra("DOWNLOAD", true));
        assertEquals("https://app.example/passes/none.pkpass", nextView().getDataString());
        // An address without a scheme gets https; a /qr/ address goes to the browser.
        failDownload(new Intent().putExtra("KEY_SCAN", "app.example/qr/none"));
        assertEquals("https://app.example/qr/none", nextView().getDataString());
        // A referrer that answers 404: the web view, started from the receiver's context.
        new AppNewInstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", server.url() + "passes/none.pkpass"));
        // A one-slot array lets the lambda keep the intent it took off the queue.
        Intent[] started = new Intent[1];
        // The receiver's fallback is started after its download fails, so the queue is polled
        // until an intent appears.
        Fixtures.waitFor(() -> (started[0] = next()) != null);
        assertEquals(WebViewScan.class.getName(), started[0].getComponent().getClassName());
        assertEquals(server.url() + "passes/none.pkpass", started[0].getStringExtra("url"));
        // A failed referrer download stores no pass.
        assertTrue(db.SelecAlltPass("").isEmpty());
    }

    @Test public void byUrlLeftAndComeBackToDuringTheDownloadStillOpensThePass() throws Exception {
        Fixtures.writePass(passes, "p1", Fixtures.passJson(server, "coupon", "pass.type.one", "S1"), null);
        // Pausing and resuming during the download must not lose its result.
        Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("KEY_SCAN", server.url() + "passes/p1.pkpass"))
                .setup().pause().resume();
        assertAddedAndShown(1, "S1");
    }

    @Test public void archivesWithoutPassJsonOrWithEntriesOutsideTheFolderAreRefused() throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        // A lone image: the archive has no pass.json and must be refused.
        entries.put("icon.png", Fixtures.PNG);
        writeZip("nojson", entries);
        failDownload(new Intent().putExtra("KEY_SCAN", "https://app.example/passes/nojson.pkpass"));
        entries.put("pass.json", Fixtures.passJson(server, "coupon", "pass.type.one", "S1").toString().getBytes(StandardCharsets.UTF_8));
        // Extracting into a pass folder under the files directory, this name would land as
        // climbed.txt directly in the files directory.
        entries.put("../climbed.txt", "outside".getBytes(StandardCharsets.UTF_8));
        writeZip("slip", entries);
        failDownload(new Intent().putExtra("KEY_SCAN", "https://app.example/passes/slip.pkpass"));
        // The path the escaping entry would have reached.
        assertFalse(new File(app.getFilesDir(), "climbed.txt").exists());
        assertTrue(db.SelecAlltPass("").isEmpty());
    }

    @Test public void emptyOrUnreadableCatalogShowsNoEntry() throws Exception {
        MenuSelectCardActivity menu = Robolectric.buildActivity(MenuSelectCardActivity.class).setup().get();
        RecyclerView list = menu.findViewById(R.id.viewMenuSelectCard);
        Fixtures.waitFor(() -> list.getAdapter() != null);
        // The passes folder is still empty, so the catalog lists nothing.
        assertEquals(0, list.getAdapter().getItemCount());
        // The progress bar is hidden even when the list is empty.
        assertEquals(View.GONE, menu.findViewById(R.id.progress_production_list).getVisibility());

        // A file the server cannot read as a pass makes its catalog answer an error text, not JSON.
        Files.write(new File(passes, "broken.pkpass").toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        MenuSelectCardActivity broken = Robolectric.buildActivity(MenuSelectCardActivity.class).setup().get();
        Fixtures.waitFor(() -> broken.findViewById(R.id.progress_production_list).getVisibility() == View.GONE);
        // The error text is not turned into a list, so no adapter is set.
        assertNull(((RecyclerView) broken.findViewById(R.id.viewMenuSelectCard)).getAdapter());
        // The screen stays open after the failure.
        assertFalse(broken.isFinishing());
    }

    @Test public void deepLinkWithoutUrlAddsNothing() throws Exception {
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mywallet://pass?value=V1"))).setup();
        // With no url, RegisterActivity gets no address and must finish without storing.
        failDownload(next(RegisterActivity.class));
        // Nothing else may have been started.
        assertNull(next());
        assertTrue(db.SelecAlltPass("").isEmpty());
    }

    /** Waits for the pass to be stored with its files and checks its detail screen was started. */
    private PassModel assertAddedAndShown(int count, String serial) {
        // The order of rows is not relied on, so the pass is picked by serial after the count
        // matches.
        Fixtures.waitFor(() -> db.SelecAlltPass("").size() == count);
        PassModel pass = null;
        for (PassModel p : db.SelecAlltPass("")) if (p.getSerialnumber().equals(serial)) pass = p;
        assertNotNull(pass);
        // path_file is the folder the archive was extracted into.
        assertTrue(new File(pass.getPath_file(), "pass.json").isFile());
        assertTrue(new File(pass.getPath_file(), "logo.png").isFile());
        // Consumes the next started intent, which must be the detail of this pass.
        assertEquals(pass.getPass_id(), next(PassDetailSuperActivity.class).getStringExtra("KEY_PASS_ID"));
        return pass;
    }

    /** Runs RegisterActivity on an address that gives no pass: it finishes and leaves no pass folder. */
    private void failDownload(Intent intent) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        Fixtures.waitFor(activity::isFinishing);
        // Pass folders are named eight digits, an underscore, nine digits, such as
        // 12345678_123456789; any left would mean a partial pass stayed behind.
        String[] left = app.getFilesDir().list((dir, name) -> name.matches("\\d{8}_\\d{9}"));
        assertEquals(Collections.emptyList(), Arrays.asList(left));
    }

    /**
     * Returns null when no activity start is left in the queue.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent next(Class<? extends Activity> activity) {
        Intent intent = next();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Browser intents carry no component, so only the action is checked.
     */
    private Intent nextView() {
        Intent intent = next();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    /**
     * A LinkedHashMap writes entries in insertion order, and ZipEntry stores names as given, so
     * "../climbed.txt" is kept literally.
     */
    private void writeZip(String name, Map<String, byte[]> entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(passes, name + ".pkpass")))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
    }

    /**
     * Sends the body the web view would have posted and returns the page text.
     */
    private static String post(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response as one token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    /** Robolectric's web view keeps what loadUrl was given but not postUrl; this keeps that too. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Both stay null until postUrl is called, so null means nothing was posted.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * Replaces WebView.postUrl on shadowed views; it only records and loads nothing.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }
}

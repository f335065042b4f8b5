/*
 * Robolectric tests run the app's pass-update paths against a local pass server that serves files
 * from a temporary folder. Each test stores passes with store(), rewrites the served copy with
 * change(), then starts an update through a presenter, a push message, a broadcast receiver or a
 * worker. Fixtures.waitFor polls until the database or the server's recorded state shows the
 * effect. store() must run before change(): change() only rewrites the served file, while store()
 * puts the pass on the device and registers it under the key "device|type|serial". Notifications
 * are read back from the shadow NotificationManager as "title: text".
 */
package co.norvirel.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import co.norvirel.mywallet.Presenter.GetListPassUpdatePresenter;
import co.norvirel.mywallet.Presenter.UpdatePassByPasstypeIdPresenter;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.WorkManager.StartAppWorker;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.fcm.FcmMessagingService;
import co.norvirel.mywallet.fcm.FcmMessagingService_backup;
import co.norvirel.mywallet.fcm.MyInstanceIDService;
import co.norvirel.mywallet.hms.MyPushService;
import co.norvirel.mywallet.model.MessageListModel;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.notification.MyUpdatePassReceiver;
import standin.PassServer;

/** Keeping stored passes current: update by pass type, pushes, token refresh, update receiver, event log, periodic work. */
@RunWith(RobolectricTestRunner.class)
public class PassUpdateTest {
    /**
     * The fixed ANDROID_ID written in setUp; the server's push-token map and the posted events are
     * checked against this same value.
     */
    private static final String DEVICE = "device-1";
    /**
     * A fresh root for each test, so passes served in one test never show up in another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PassServer server;
    private File passes;
    private Context context;
    private DatabasePassHelper db;

    /**
     * ANDROID_ID is written first so that any code reading the device id gets DEVICE; the server
     * then serves from the "passes" directory under the temporary root.
     */
    @Before public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        passes = new File(tmp.getRoot(), "passes");
        server = Fixtures.startServer(passes);
        db = new DatabasePassHelper(context);
        // the push queue is one per process; each test starts with it empty
        MessageListModel.getInstant().getMessageModelList().clear();
    }

    @After public void tearDown() {
        // Stops the local server after each test so that the next setUp starts its own.
        server.stop();
    }

    /** Adds the pass to the device as a user does (by URL) and registers it with its web service. */
    private PassModel store(String type, String serial) throws Exception {
        // Fixtures.add writes the pass under its serial and puts it on the device; the
        // registration key joins device, type and serial with "|", the same form the tests use
        // when they add or remove registrations directly.
        Fixtures.add(server, passes, serial, Fixtures.passJson(server, "coupon", type, serial), null);
        server.registrations.put(DEVICE + "|" + type + "|" + serial, "push-token");
        // Returns the row read back from the database, so a caller can change a stored flag such
        // as auto-update on the real stored pass.
        return stored(serial);
    }

    /** The web service's new version of the pass: its primary field changed, with a change message. */
    private void change(String type, String serial) throws Exception {
        // Builds a fresh copy of the same type and serial and edits its first primary field: for
        // S1 the value becomes "Updated S1" and the change message "Now %@". The tests expect the
        // notification "Now Updated S1", so the placeholder takes the new value. Only the served
        // file changes; the device copy stays old until an update downloads it.
        JsonObject json = Fixtures.passJson(server, "coupon", type, serial);
        JsonObject primary = json.getAsJsonObject("coupon").getAsJsonArray("primaryFields").get(0).getAsJsonObject();
        primary.addProperty("value", "Updated " + serial);
        primary.addProperty("changeMessage", "Now %@");
        Fixtures.writePass(passes, serial, json, null);
    }

    private PassModel stored(String serial) {
        // Scans every stored pass (empty filter) and returns null when no serial matches, so
        // updated() needs a serial that was stored.
        for (PassModel pass : db.SelecAlltPass("")) if (serial.equals(pass.getSerialnumber())) return pass;
        return null;
    }

    private boolean updated(String serial) {
        // A pass counts as updated only when its stored primary fields contain the text that
        // change() wrote, e.g. "Updated S1".
        return stored(serial).getPrimaryFields().contains("Updated " + serial);
    }

    private List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Each entry is "title: text"; for example, the update notification for S1 reads "Org
            // S1: Now Updated S1".
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    private static RemoteMessage push(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Arguments alternate key and value, so callers pass an even count.
        for (int i = 0; i < keyValues.length; i += 2) builder.addData(keyValues[i], keyValues[i + 1]);
        return builder.build();
    }

    @Test public void updateByPassTypeStoresTheNewPassNotifiesAndReportsDeprecatedSerials() throws Exception {
        store("type.one", "S1");
        change("type.one", "S1");
        // the service still lists a pass of this type that the device no longer holds
        Fixtures.writePass(passes, "GONE", Fixtures.passJson(server, "coupon", "type.one", "GONE"), null);
        server.registrations.put(DEVICE + "|type.one|GONE", "push-token");
        List<String> finished = new ArrayList<>();

        // UpdatePass reports through the callback, and the test waits for that first callback
        // before it checks anything.
        new UpdatePassByPasstypeIdPresenter(context, finished::add).UpdatePass("type.one");

        Fixtures.waitFor(() -> !finished.isEmpty());
        assertTrue(updated("S1"));
        assertTrue(notificationTexts().contains("Org S1: Now Updated S1"));
        // GONE is the one serial the service lists but the device lacks, and it is the only one
        // reported back as deprecated.
        assertEquals(Collections.singletonList("GONE"), server.deprecatedSerials);
    }

    @Test public void theServersUpdateListTellsOfItsFailureWhenTheServerIsUnreachable() {
        // With the server stopped the request cannot succeed, so the test passes only once
        // onCallbackFail runs; the wait is the whole assertion.
        server.stop();
        List<String> failed = new ArrayList<>();
        new GetListPassUpdatePresenter(new GetListPassUpdatePresenter.CallbackListPassUpdateId() {
            @Override public void onCallbackSuccess(List<String> passId) {
            }

            @Override public void onCallbackFail() {
                failed.add("fail");
            }
        }).getListPassUpdateIdFromServer(context);
        Fixtures.waitFor(() -> !failed.isEmpty());
    }

    @Test public void passWithAutoUpdateOffOrNotListedByTheServiceStaysAsStored() throws Exception {
        PassModel off = store("type.one", "S1");
        off.setIs_auto_update(false);   // as the switch on the back of the pass stores it
        db.UpdatePassIs_Auto_update_suggest(off);
        change("type.one", "S1");
        store("type.two", "S2");
        server.registrations.remove(DEVICE + "|type.two|S2");   // the service answers no serials for type.two
        change("type.two", "S2");
        List<String> finished = new ArrayList<>();

        new UpdatePassByPasstypeIdPresenter(context, finished::add).UpdatePass("type.one");
        new UpdatePassByPasstypeIdPresenter(context, finished::add).UpdatePass("type.two");

        // Both presenters report into the same list, so waiting for two entries covers both types
        // whichever finishes first.
        Fixtures.waitFor(() -> finished.size() == 2);
        // S1 stays old because its auto-update flag is off, S2 because the service lists no serial
        // for its type, and no notification is posted for either.
        assertTrue(!updated("S1") && !updated("S2"));
        assertTrue(notificationTexts().isEmpty());
    }

    @Test public void firebasePushUpdatesItsPassType() throws Exception {
        store("type.one", "S1");
        change("type.one", "S1");

        // setupService creates the service as the system would; the data key "pass_type_identify"
        // names the pass type to update.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(push("pass_type_identify", "type.one"));

        Fixtures.waitFor(() -> updated("S1"));
        assertTrue(notificationTexts().contains("Org S1: Now Updated S1"));
    }

    @Test public void pushesQueuedWhileOneRunsAreEachUpdatedInTurn() throws Exception {
        pushInTurn(FcmMessagingService.class);
    }

    @Test public void theBackupServiceUpdatesPushesQueuedWhileOneRunsEachInTurn() throws Exception {
        pushInTurn(FcmMessagingService_backup.class);
    }

    /** Three changed pass types pushed to the service after one with no stored pass; each is updated in turn. */
    private void pushInTurn(Class<? extends FirebaseMessagingService> type) throws Exception {
        // Three types, each with one changed pass: type.1/S1, type.2/S2, type.3/S3.
        for (String n : new String[]{"1", "2", "3"}) {
            store("type." + n, "S" + n);
            change("type." + n, "S" + n);
        }
        FirebaseMessagingService service = Robolectric.setupService(type);

        service.onMessageReceived(push("pass_type_identify", "type.none"));   // no stored pass of that type
        service.onMessageReceived(push("pass_type_identify", "type.1"));
        service.onMessageReceived(push("pass_type_identify", "type.2"));
        service.onMessageReceived(push("pass_type_identify", "type.3"));

        // The wait also needs the shared message queue to be empty, which shows that each push
        // left the queue, including the first one that matched no stored pass.
        Fixtures.waitFor(() -> updated("S1") && updated("S2") && updated("S3")
                && MessageListModel.getInstant().getMessageModelList().isEmpty());
    }

    @Test public void firebaseMessageWithTitleAndTextIsShown() {
        // A message with title and text keys but no pass type is shown straight away as a
        // notification.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(push("title", "Hello", "text", "A new offer"));

        assertEquals(Collections.singletonList("Hello: A new offer"), notificationTexts());
    }

    /**
     * ShadowInstanceId supplies the TOKEN that the instance-ID service posts further down.
     */
    @Test @Config(shadows = ShadowInstanceId.class)
    public void newTokenIsPostedToTheWebServiceOfTheStoredPasses() throws Exception {
        store("type.one", "S1");
        JsonObject noService = Fixtures.passJson(server, "coupon", "type.two", "S2");
        noService.remove("webServiceURL");   // a pass that takes no updates
        Fixtures.add(server, passes, "S2", noService, null);

        // The server records the posted token under the device id; pass S2, which has no web
        // service, is stored alongside S1 while the token is posted.
        Robolectric.setupService(FcmMessagingService.class).onNewToken("fcm-token");
        Fixtures.waitFor(() -> "fcm-token".equals(server.pushTokens.get(DEVICE)));

        // The instance-ID event starts the other token service, which posts the shadow's TOKEN and
        // so replaces the earlier value in the server map.
        Robolectric.buildService(MyInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        Fixtures.waitFor(() -> ShadowInstanceId.TOKEN.equals(server.pushTokens.get(DEVICE)));
    }

    @Test public void huaweiPushUpdatesItsPassType() throws Exception {
        store("type.one", "S1");
        change("type.one", "S1");
        // The "update" message extra together with a pass type is what makes this push service
        // update the passes of that type.
        Intent message = new Intent("com.huawei.push.action.MESSAGING_EVENT")
                .putExtra("message", "update").putExtra("pass_type_identify", "type.one");

        Robolectric.buildService(MyPushService.class, message).create().startCommand(0, 1);

        Fixtures.waitFor(() -> updated("S1"));
    }

    @Test public void updateReceiverDownloadsEveryReachablePassOfTheTypeAndReloadsTheHomeList() throws Exception {
        JsonObject unreachable = Fixtures.passJson(server, "coupon", "type.one", "S0");
        unreachable.addProperty("webServiceURL", "http://127.0.0.1:1/ws");   // nothing listens there
        Fixtures.add(server, passes, "S0", unreachable, null);
        store("type.one", "S1");
        store("type.one", "S2");
        change("type.one", "S1");
        change("type.one", "S2");
        List<Intent> reloads = new ArrayList<>();
        // Collects the "MainApp" local broadcasts, which are how the receiver asks the home list
        // to reload.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent intent) {
                reloads.add(intent);
            }
        }, new IntentFilter("MainApp"));

        // The first call names a type with no stored pass. After the second call, both S1 and S2
        // are still expected to update, even though S0 of the same type has an unreachable
        // service.
        new MyUpdatePassReceiver().onReceive(context, new Intent().putExtra(MyUpdatePassReceiver.KEY_PASS_TYPE, "type.none"));
        new MyUpdatePassReceiver().onReceive(context, new Intent().putExtra(MyUpdatePassReceiver.KEY_PASS_TYPE, "type.one"));

        Fixtures.waitFor(() -> !reloads.isEmpty());
        assertTrue(updated("S1") && updated("S2"));
        assertTrue(notificationTexts().containsAll(Arrays.asList("Org S1: Now Updated S1", "Org S2: Now Updated S2")));
    }

    @Test public void launcherEnqueuesTheWorkerThatWorkManagerRunsEveryFifteenMinutes() throws Exception {
        // the host's part: this test's app gets its own WorkManager, in the process Android names
        // after the package (WorkManager runs work at once only in that process)
        context.getApplicationInfo().processName = context.getPackageName();
        // Clearing WorkManagerImpl's static instances lets initialize run again here, because
        // WorkManager refuses to initialize while an instance already exists.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(context, new Configuration.Builder().build());
        // offline, so the splash asks no server
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Launching the main activity is what enqueues the unique "wake_up" work.
        Robolectric.buildActivity(MainAppActivity.class).setup();

        // The worker logs "wake up app" under its class name when it runs, and ShadowLog captures
        // that line.
        Fixtures.waitFor(() -> ShadowLog.getLogsForTag(StartAppWorker.class.getName()).stream().anyMatch(l -> l.msg.equals("wake up app")));
        // Once it has run, the periodic work goes back to ENQUEUED instead of ending in a finished
        // state.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(context).getWorkInfosForUniqueWork("wake_up").get().get(0).getState());
        // its next run is asked of the system's job scheduler a period later
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A minimum latency above 14 minutes shows that the next run waits about one 15-minute
        // period and does not start at once.
        Fixtures.waitFor(() -> jobs.getAllPendingJobs().size() == 1
                && jobs.getAllPendingJobs().get(0).getMinLatencyMillis() > TimeUnit.MINUTES.toMillis(14));
    }

    @Test public void eventIsPostedToTheEventLogWithDeviceAndVersion() {
        // The event is posted to the server's event log; the test finds its own entry by
        // event_name among any others there.
        new MyLog().event(context, "test_event", "i", "hello", "eventTest", "type.one");

        Fixtures.waitFor(() -> server.events.stream().anyMatch(e -> e.get("event_name").getAsString().equals("test_event")));
        JsonObject event = server.events.stream().filter(e -> e.get("event_name").getAsString().equals("test_event")).findFirst().get();
        assertEquals("hello", event.get("message").getAsString());
        assertEquals(DEVICE, event.get("device_id").getAsString());
        // device_id comes from the ANDROID_ID written in setUp, and app_version is the app's
        // version name.
        assertEquals("2.2.6", event.get("app_version").getAsString());
    }
}

/*
 * Drives the app's location and beacon notifications end to end under Robolectric. Each test
 * stores passes through the fixture server, feeds in a location or a ranged beacon the way the
 * platform or the beacon library would, and then reads what the NotificationManager shadow holds.
 * A location reaches the app in one of two ways: a broadcast carrying a LocationResult extra sent
 * straight to a receiver, or ShadowFusedLocationClient, which delivers to whatever the app
 * registered. Every delivery is followed by idling the main looper, so work queued on the main
 * thread runs before the assertions. Notification intents are then fired, and the started activity
 * is read back to check where a tap or a dismissal leads.
 */
package co.norvirel.mywallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.location.LocationResult;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.karumi.dexter.DexterActivity;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.List;

import co.norvirel.mywallet.LocationDetection.LocationUpdatesBroadcastReceiver;
import co.norvirel.mywallet.Service.LocationTrackingService;
import co.norvirel.mywallet.Util.LocationUtils;
import co.norvirel.mywallet.config.AppPreference;
import co.norvirel.mywallet.fcm.FcmMessagingService;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassLocationModel;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.notification.LocationRecieve;
import co.norvirel.mywallet.notification.NotificationCenter;
import standin.PassServer;

/**
 * The three fused-location shadows let the tests read the app's registered requests from
 * ShadowFusedLocationClient.requests and hand it locations through its deliver method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFusedLocationClient.class, ShadowFusedLocationClient.Settings.class, ShadowFusedLocationClient.ActivityRecognition.class})
public class LocationNotificationTest {
    // This is the proximity UUID of the beacon passes, kept in upper case here. range lowers it
    // before building a Beacon, so a match between that beacon and the stored pass has to ignore
    // case.
    private static final String UUID = "2F234454-CF6D-4A0F-ADF2-F4911BA9FFA6";
    // A fresh folder for every test; the fixture server's passes folder lives under it.
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private PassServer server;
    private File passes;
    private Application app;
    private DatabasePassHelper db;
    private NotificationManager notifications;

    // ShadowFusedLocationClient.requests is static and so outlives a test. It is cleared here so
    // that a count of one means this test's own request and not one left by an earlier test.
    @Before public void setUp() throws Exception {
        passes = new File(tmp.getRoot(), "passes");
        server = Fixtures.startServer(passes);
        app = RuntimeEnvironment.getApplication();
        db = new DatabasePassHelper(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowFusedLocationClient.requests.clear();
    }

    // Stops the server that setUp started, so each test runs against its own server.
    @After public void tearDown() {
        server.stop();
    }

    /** Adds a pass by URL whose pass.json has one location, as the app stores it. */
    private PassModel addPass(String serial, double latitude, String relevantText) throws Exception {
        // Every stored location has longitude 100.5018 and at() places the device at 100.5019, so
        // latitude alone sets the distance. At these latitudes 13.7564 against 13.7563 is about 11
        // m, and 13.80 is about 4.8 km away.
        JsonObject json = Fixtures.passJson(server, "storeCard", "pass.type.loc", serial);
        JsonObject location = new JsonObject();
        location.addProperty("latitude", latitude);
        location.addProperty("longitude", 100.5018);
        location.addProperty("relevantText", relevantText);
        JsonArray locations = new JsonArray();
        locations.add(location);
        json.add("locations", locations);
        return add(serial, json);
    }

    // Adding can start activities. Clearing them means a later getNextStartedActivity sees only
    // what the test itself triggers. The pass is then read back from the database, as the app
    // stored it.
    private PassModel add(String serial, JsonObject json) throws Exception {
        Fixtures.add(server, passes, serial, json, null);
        shadowOf(app).clearNextStartedActivities();
        return stored(serial);
    }

    // Linear scan of SelecAlltPass for the first pass with this serial; returns null if none
    // matches, and callers dereference the result without a check.
    private PassModel stored(String serial) {
        for (PassModel pass : db.SelecAlltPass("")) if (pass.getSerialnumber().equals(serial)) return pass;
        return null;
    }

    private static Location at(double latitude) {
        Location here = new Location("fused");
        here.setLatitude(latitude);
        here.setLongitude(100.5019);
        return here;
    }

    /** What the fused location provider sends through the PendingIntent it was given. */
    private void deliverLocation(double latitude) {
        // Sends the broadcast straight to the receiver, with its action and the LocationResult
        // under the fused provider's extra name. This skips ShadowFusedLocationClient, so no
        // location request needs to be registered first.
        app.sendBroadcast(new Intent(app, LocationUpdatesBroadcastReceiver.class)
                .setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(at(latitude)))));
        // Runs the receiver and anything it queued on the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(PendingIntent pendingIntent) throws Exception {
        // Fires a notification's PendingIntent and idles, so the broadcast or activity start it
        // causes has happened before the next assertion.
        pendingIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    /** The provider sends a location to what the app registered; returns what was then posted. */
    private List<Notification> arrive(double latitude) throws Exception {
        // Unlike deliverLocation, this goes only to what the app registered with the shadow, so it
        // also proves the registration exists. It returns every notification posted so far, not
        // just the new ones.
        ShadowFusedLocationClient.deliver(app, at(latitude));
        shadowOf(Looper.getMainLooper()).idle();
        return posted();
    }

    @Test public void homeRequestsUpdatesAtItsStartAnnouncesANearPassAndRemovesThemOnRefusal() throws Exception {
        addPass("NEAR", 13.7563, "Near the shop");
        // The permission is granted before setup, so the home can register at once without
        // prompting. The first arrival at 13.80 is about 4.8 km off and posts nothing; the second
        // at 13.7564 is about 11 m off and posts the pass's relevantText.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HomesuperActivity> controller = Robolectric.buildActivity(HomesuperActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowFusedLocationClient.requests.size());
        assertTrue(LocationUtils.requestingLocationUpdates(app));
        assertTrue(arrive(13.80).isEmpty());
        assertEquals("Near the shop", arrive(13.7564).get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Calls the refusal callback directly, as a denied prompt would. It has to both drop the
        // fused request and clear the stored requesting flag.
        controller.get().onPermission1Fail();
        assertTrue(ShadowFusedLocationClient.requests.isEmpty());
        assertFalse(LocationUtils.requestingLocationUpdates(app));
        // leaving the home stops the application's beacon ranging
        controller.destroy();
        // After destroy, the application must no longer be among the beacon manager's ranging
        // notifiers.
        assertFalse(BeaconManager.getInstanceForApplication(app).getRangingNotifiers().contains(app));
    }

    @Test public void launcherStartAsksForThePermissionThenTracksANearPassAndStops() throws Exception {
        addPass("NEAR", 13.7563, "Near the shop");
        addPass("FAR", 13.80, "Far shop");
        // Android's part: it creates the service that the activity binds
        ServiceController<LocationTrackingService> service = Robolectric.buildService(LocationTrackingService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationTrackingService.class), service.get().onBind(null));
        MainAppActivity main = Robolectric.buildActivity(MainAppActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Polls until the main layout's fab exists before reading the activities the launcher
        // started.
        Fixtures.waitFor(() -> main.findViewById(R.id.fab) != null);

        // The permission is asked for through Dexter's own activity. Until that activity runs with
        // the permission granted, nothing is requested from the fused client.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(ShadowFusedLocationClient.requests.isEmpty());
        // the user grants it in the system dialog
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Building DexterActivity from the captured intent after the grant lets Dexter report the
        // permission as given, and the app then registers for updates.
        Robolectric.buildActivity(DexterActivity.class, ask).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowFusedLocationClient.requests.size());
        assertTrue(LocationUtils.requestingLocationUpdates(app));
        // 13.83 is about 8 km from both stored locations, so nothing posts. At 13.7564 only NEAR
        // is within reach (FAR at 13.80 is about 4.8 km off), so exactly one notification appears.
        assertTrue(arrive(13.83).isEmpty());
        assertEquals(1, arrive(13.7564).size());
        assertEquals("Near the shop", posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Removing updates has to drop the fused request, make the bound service stop itself and
        // clear the requesting flag.
        main.onRemoveLocationUpdatesButton();
        assertTrue(ShadowFusedLocationClient.requests.isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(LocationUtils.requestingLocationUpdates(app));
    }

    @Test public void aNearPassIsAnnouncedOnceAndNotAFarOneOrOneWithNotificationsOff() throws Exception {
        // OFF is as near as NEAR but has notifications turned off. The flag is saved through
        // UpdatePassIs_Auto_update_suggest, and the test counts on that call to store it. FAR at
        // about 4.8 km posts nothing.
        addPass("NEAR", 13.7563, "Near the shop");
        addPass("FAR", 13.80, "Far shop");
        PassModel off = addPass("OFF", 13.7563, "Muted shop");
        off.setIs_allow_notification(false);
        db.UpdatePassIs_Auto_update_suggest(off);

        deliverLocation(13.7564);
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Org NEAR", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Near the shop", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // cancelAll clears the shade but not the app's record of having announced NEAR, so the
        // same location posts nothing the second time.
        notifications.cancelAll();
        deliverLocation(13.7564);
        assertTrue(posted().isEmpty());
    }

    @Test public void tapOpensThePassAndDismissClearsItsEntry() throws Exception {
        PassModel pass = addPass("NEAR", 13.7563, "Near the shop");
        deliverLocation(13.7564);
        Notification notification = posted().get(0);

        // The dismiss intent carries the pass id and the notification number. The test seeds the
        // preference list with one matching entry so it can watch the dismissal remove it.
        Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals(pass.getPass_id(), dismiss.getStringExtra("KEY_PASS_ID"));
        // an entry for this pass and number in the list of posted notifications NotificationPresenter keeps
        AppPreference preference = new AppPreference(app);
        // The list is a JSON array with string-valued pass_id and notification_number. Once the
        // delete intent runs, that single entry must be gone, leaving "[]".
        preference.setValueString("PREF_LIST_MOTIFICATION", "[{\"pass_id\":\"" + pass.getPass_id()
                + "\",\"notification_number\":\"" + dismiss.getStringExtra("KEY_LOCATION_NUMBER") + "\"}]");
        send(notification.deleteIntent);
        assertEquals("[]", preference.getValueString("PREF_LIST_MOTIFICATION"));

        // Tapping opens the pass's detail screen with its id as KEY_PASS_ID.
        send(notification.contentIntent);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PassDetailSuperActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(pass.getPass_id(), opened.getStringExtra("KEY_PASS_ID"));
    }

    @Test public void theOlderLocationReceiverAnnouncesEachStoredNearLocationAndItsTapOpensThatPass() throws Exception {
        // the rows of table_pass_locationfields this receiver reads, one for each of two passes
        for (String serial : new String[]{"NEAR1", "NEAR2"}) {
            PassLocationModel location = new PassLocationModel();
            location.setLatitude(13.7563);
            location.setLongitude(100.5018);
            location.setLocation_relevant_text("Shop " + serial);
            // Each pass.json has no locations of its own. The only location data is the row
            // inserted here against the pass's id, at 13.7563, about 11 m from the delivered
            // 13.7564.
            db.InsertPassLocationFields(add(serial, Fixtures.passJson(server, "storeCard", "pass.type.loc", serial)).getPass_id(), location);
        }

        // Same broadcast shape as deliverLocation, but addressed to LocationRecieve with its own
        // action. Both rows are near, so two notifications are expected.
        app.sendBroadcast(new Intent(app, LocationRecieve.class).setAction(LocationRecieve.ACTION_PROCESS_UPDATES)
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(at(13.7564)))));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, posted().size());
        for (Notification notification : posted()) {
            send(notification.contentIntent);
            // Each text is "Shop " followed by the serial. "Shop " is five characters, so
            // substring(5) gives back NEAR1 or NEAR2, and stored then finds the pass the tap must
            // open.
            String serial = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().substring(5);
            assertEquals(stored(serial).getPass_id(), shadowOf(app).getNextStartedActivity().getStringExtra("KEY_PASS_ID"));
        }
    }

    @Test public void aNotificationPostedAgainUnderItsNumberCarriesTheNewPassAndBeacon() throws Exception {
        PassModel one = addPass("ONE", 13.7563, "Shop");
        PassModel two = addPass("TWO", 13.7563, "Shop");
        NotificationCenter center = new NotificationCenter();

        // Both calls reuse number 42, so the second replaces the first. The single notification
        // left must carry TWO's id. The beacon variant repeats this with number 43, and its delete
        // intent must also carry the newer UUID.
        center.setNotificationGPS(app, "Shop", one, 42);
        center.setNotificationGPS(app, "Shop", two, 42);
        assertEquals(two.getPass_id(), shadowOf(posted().get(0).contentIntent).getSavedIntent().getStringExtra("KEY_PASS_ID"));
        notifications.cancelAll();
        center.setNotificationDataeacon(app, "Org", "Beacon shop", 43, UUID, one.getPass_id());
        center.setNotificationDataeacon(app, "Org", "Beacon shop", 43, "11111111-2222-3333-4444-555555555555", two.getPass_id());
        assertEquals(two.getPass_id(), shadowOf(posted().get(0).contentIntent).getSavedIntent().getStringExtra("KEY_PASS_ID"));
        assertEquals("11111111-2222-3333-4444-555555555555", shadowOf(posted().get(0).deleteIntent).getSavedIntent().getStringExtra("KEY_UUID"));
    }

    /** The pass.json of a pass with one beacon, major 7. */
    private JsonObject beaconPass(int minor) {
        // Only the minor varies between calls. That lets tests tell the matching beacon (21, or 22
        // after the update) from a neighbour with the same UUID and major.
        JsonObject json = Fixtures.passJson(server, "storeCard", "pass.type.beacon", "BEACON");
        JsonObject beacon = new JsonObject();
        beacon.addProperty("proximityUUID", UUID);
        beacon.addProperty("major", 7);
        beacon.addProperty("minor", minor);
        beacon.addProperty("relevantText", "Beacon shop");
        JsonArray beacons = new JsonArray();
        beacons.add(beacon);
        json.add("beacons", beacons);
        return json;
    }

    /** A beacon ranged, handed to the application's ranging notifiers as the altbeacon library does. */
    private void range(String uuid, String minor) {
        // altbeacon's builder takes each identifier as a string. Major is fixed at "7" to match
        // beaconPass.
        Beacon beacon = new Beacon.Builder().setId1(uuid.toLowerCase()).setId2("7").setId3(minor).build();
        // Calls every notifier registered on the application's BeaconManager, as the library would
        // after a scan.
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(app).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("mywallet_pass_beacon", null, null, null));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void aRangedBeaconOfAStoredPassIsAnnouncedOnceAndOthersAreNot() throws Exception {
        // Adding a beacon pass by itself is enough for the application to be a ranging notifier.
        add("BEACON", beaconPass(21));
        assertTrue(BeaconManager.getInstanceForApplication(app).getRangingNotifiers().contains(app));

        // Minor 22 differs only in its minor, and the other UUID only in its UUID; neither posts.
        // Only UUID, major 7, minor 21 matches. After cancelAll the same beacon stays silent, just
        // as with locations.
        range(UUID, "22");
        range("11111111-2222-3333-4444-555555555555", "21");
        assertTrue(posted().isEmpty());

        range(UUID, "21");
        assertEquals(1, posted().size());
        assertEquals("Org BEACON", posted().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Beacon shop", posted().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        notifications.cancelAll();
        range(UUID, "21");
        assertTrue(posted().isEmpty());
    }

    @Test public void beaconNotificationTapOpensThePassAndDismissLetsItBeAnnouncedAgain() throws Exception {
        PassModel pass = add("BEACON", beaconPass(21));
        range(UUID, "21");
        Notification notification = posted().get(0);

        send(notification.contentIntent);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PassDetailSuperActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(pass.getPass_id(), opened.getStringExtra("KEY_PASS_ID"));

        notifications.cancelAll();
        // A cancelled notification still blocks a second announcement. Firing its delete intent
        // clears that record, so the next ranging posts again.
        range(UUID, "21");
        notification = posted().get(0);
        notifications.cancelAll();
        send(notification.deleteIntent);
        range(UUID, "21");
        assertEquals(1, posted().size());
    }

    @Test public void afterItsWebServiceUpdateThePassIsAnnouncedForItsNewBeaconOnly() throws Exception {
        // ANDROID_ID must be device-1 to match the server's registration key
        // "device-1|pass.type.beacon|BEACON". The pass written on the server afterwards has minor
        // 22 in place of 21.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        add("BEACON", beaconPass(21));
        server.registrations.put("device-1|pass.type.beacon|BEACON", "push-token");
        Fixtures.writePass(passes, "BEACON", beaconPass(22), null);

        // The message data names only the pass type. The update finishes off the test thread, so
        // the test polls until the stored beacon fields mention 22.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("pass_type_identify", "pass.type.beacon").build());
        Fixtures.waitFor(() -> stored("BEACON").getBeaconFields().contains("22"));

        // Once updated, minor 21 no longer matches and minor 22 does.
        range(UUID, "21");
        assertTrue(posted().isEmpty());
        range(UUID, "22");
        assertEquals(1, posted().size());
    }
}

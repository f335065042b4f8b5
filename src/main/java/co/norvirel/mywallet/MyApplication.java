package co.norvirel.mywallet;

import android.app.Application;

import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.Util.NumberNotificationUtil;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassBeaconModel;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.notification.NotificationCenter;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.util.Collection;
import java.util.List;

/**
 * Ranges for pass beacons while the app runs. Each ranged beacon is looked up in the stored pass
 * beacons by uuid, major and minor, and every matching pass is notified once until its pending
 * row in table_pass_pending_beacon is removed by the tap or dismiss receiver.
 */
public class MyApplication extends Application implements RangeNotifier {

    private static final String TAG = MyApplication.class.getName();

    // iBeacon advertisement: proximity uuid, major, minor, tx power
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    private static boolean activityVisible;

    private BeaconManager beaconManager;

    // No identifiers: every beacon is ranged, and the stored passes decide which ones count.
    private Region region = new Region("mywallet_pass_beacon", null, null, null);

    @Override
    public void onCreate() {
        super.onCreate();
        beaconManager = BeaconManager.getInstanceForApplication(this);
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        beaconManager.addRangeNotifier(this);
        // Without Bluetooth LE the library logs a warning and ignores the call.
        beaconManager.startRangingBeacons(region);
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public void StopBeacon() {
        beaconManager.stopRangingBeacons(region);
        beaconManager.removeRangeNotifier(this);
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        DatabasePassHelper passDB = new DatabasePassHelper(this);
        for (Beacon beacon : beacons) {
            // The library writes the uuid in lower case, while findBeacon compares it case-sensitively
            // with the uuid as written in pass.json, which is normally upper case.
            String uuid = beacon.getId1().toString().toUpperCase();
            List<PassBeaconModel> passBeaconModels = passDB.findBeacon(uuid, beacon.getId2().toString(), beacon.getId3().toString());
            if (passBeaconModels != null) {
                for (PassBeaconModel passBeaconModel : passBeaconModels) {
                    sendBeaconNotification(passDB, passBeaconModel);
                }
            }
        }
    }

    private void sendBeaconNotification(DatabasePassHelper passDB, PassBeaconModel passBeaconModel) {
        String uuid = passBeaconModel.getProximityUUID();
        String pass_id = passBeaconModel.getPass_id();
        PassModel passModel = passDB.SelectPass(pass_id);
        if (passModel != null && passModel.getIs_allow_notification() && passModel.getIs_suggest_lock_screen()
                && passDB.SelectPendingIntentByPassId(uuid, DatabasePassHelper.TABLE_PASS_PENDING_BEACON,
                DatabasePassHelper.FIELD_BEACON_UUID_OF_TABLE_PENDING, pass_id) == 0) {
            long pending = passDB.InsertPendingIntent(DatabasePassHelper.TABLE_PASS_PENDING_BEACON,
                    DatabasePassHelper.FIELD_BEACON_UUID_OF_TABLE_PENDING, DatabasePassHelper.FIELD_PASS_ID, uuid, pass_id);
            MyLog.w(TAG, "Beacon pending : " + pending + " pass_id : " + pass_id);
            NotificationCenter notificationCenter = new NotificationCenter();
            notificationCenter.setNotificationDataeacon(this, passModel.getOrganizationname(), passBeaconModel.getRelevantText(),
                    NumberNotificationUtil.getNumberNotification(passModel), uuid, pass_id);
        }
    }
}

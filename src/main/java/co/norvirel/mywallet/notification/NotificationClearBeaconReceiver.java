/*
 * Handles dismissal of a beacon notification: when the intent carries KEY_UUID, the pending-beacon
 * row whose Beacon_uuid matches is deleted, and the result of the delete is logged.
 */
package co.norvirel.mywallet.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.database.DatabasePassHelper;

public class NotificationClearBeaconReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationClearBeaconReceiver.class.getCanonicalName();

    public static final String KEY_UUID = "KEY_UUID";
    private DatabasePassHelper passDB;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without extras, or without the UUID key, are ignored.
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey(KEY_UUID)) {
                MyLog.w(TAG, "KEY_ID : " + intent.getStringExtra(KEY_UUID));
                String key_uuid = intent.getStringExtra(KEY_UUID);
                passDB = new DatabasePassHelper(context);
                MyLog.w(TAG, "DELETE : " + passDB.DeletePendingIntent(key_uuid, "table_pass_pending_beacon", "Beacon_uuid"));
            }
        }
    }
}

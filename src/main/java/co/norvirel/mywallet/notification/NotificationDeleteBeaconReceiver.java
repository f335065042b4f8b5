/*
 * Removes a pending-beacon row by its Beacon_id when the intent carries KEY_ID; intents without
 * extras or without that key are ignored.
 */
package co.norvirel.mywallet.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.database.DatabasePassHelper;

public class NotificationDeleteBeaconReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationDeleteBeaconReceiver.class.getCanonicalName();

    public static final String KEY_ID = "KEY_ID";
    private DatabasePassHelper passDB;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            if (intent.getExtras().containsKey(KEY_ID)) {
                MyLog.w(TAG, "KEY_ID : " + intent.getIntExtra(KEY_ID, 0));
                // The id is read as a string and passed with the table and column names to
                // DeletePendingIntent, whose result is logged.
                String key_id = intent.getStringExtra(KEY_ID);
                passDB = new DatabasePassHelper(context);
                MyLog.w(TAG, "DELETE : " + passDB.DeletePendingIntent(key_id, "table_pass_pending_beacon", "Beacon_id"));
            }
        }
    }
}

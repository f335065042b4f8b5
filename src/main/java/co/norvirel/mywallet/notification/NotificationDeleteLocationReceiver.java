/*
 * Deletes a pending location record when a broadcast carries a KEY_ID extra: the id string goes to
 * DatabasePassHelper.DeletePendingIntent with the location pending table and its location_id
 * column, and the returned value is logged.
 */
package co.norvirel.mywallet.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.database.DatabasePassHelper;

public class NotificationDeleteLocationReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationDeleteLocationReceiver.class.getName();
    private static final String KEY_ID ="KEY_ID";
    private DatabasePassHelper passDB;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no extras, or without KEY_ID, are ignored and touch no database.
        if(intent.getExtras() != null){
            if(intent.getExtras().containsKey(KEY_ID)){

                MyLog.w(TAG,"KEY_ID : "+intent.getStringExtra(KEY_ID));
                String pass_id = intent.getStringExtra(KEY_ID);
                passDB = new DatabasePassHelper(context);
                long leng = passDB.DeletePendingIntent(pass_id,"table_pass_pending_location", "location_id");
                MyLog.w(TAG,"DELETE : "+leng);

            }
        }
    }
}

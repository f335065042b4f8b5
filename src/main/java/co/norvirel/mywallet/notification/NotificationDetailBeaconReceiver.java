/*
 * Handles a beacon notification broadcast: when KEY_UUID is present it removes the pending beacon
 * record matching that UUID and the KEY_PASS_ID pass, and if the delete returns a value that is
 * not negative it opens PassDetailSuperActivity for that pass. The same KEY_PASS_ID name is used
 * for the extra sent to the activity.
 */
package co.norvirel.mywallet.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.norvirel.mywallet.PassDetailSuperActivity;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.database.DatabasePassHelper;

public class NotificationDetailBeaconReceiver extends BroadcastReceiver{

    private static final String TAG = NotificationDetailBeaconReceiver.class.getName();
    public static final String KEY_UUID ="KEY_UUID";
    public static final String KEY_PASS_ID ="KEY_PASS_ID";
    private DatabasePassHelper passDB;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getExtras() != null){
            if(intent.getExtras().containsKey(KEY_UUID)){
                String uuid = intent.getStringExtra(KEY_UUID);
                String pass_id = intent.getStringExtra(KEY_PASS_ID);
                passDB = new DatabasePassHelper(context);
                long leng = passDB.DeletePendingIntentByPassID(uuid,"table_pass_pending_beacon", "Beacon_uuid",pass_id);
                MyLog.w(TAG,"DELETE : "+leng);
                // A negative delete result skips opening the detail screen; zero or more opens it.
                if (leng>-1){
                    if(!intent.getExtras().containsKey(pass_id)){
                        Intent mIntent = new Intent(context, PassDetailSuperActivity.class);
                        mIntent.putExtra(KEY_PASS_ID, pass_id);
                        intent.putExtra("KEY_REGISTER", "");
                        // NEW_TASK is required because a receiver's context has no activity task
                        // to start into; CLEAR_TOP closes any activities above an existing detail
                        // screen in its task.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(mIntent);
                    }
                }
            }
        }
    }
}

/*
 * Handles a location notification broadcast: it deletes the pending location record named by
 * KEY_ID and then, if the delete result is not negative and a non-empty KEY_PASS_ID extra came
 * with it, opens PassDetailSuperActivity for that pass.
 */
package co.norvirel.mywallet.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.norvirel.mywallet.PassDetailSuperActivity;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.database.DatabasePassHelper;

public class NotificationDetailLocationReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationDetailLocationReceiver.class.getName();
    private static final String KEY_ID ="KEY_ID";
    /**
     * Kept in a field but overwritten on each matching broadcast, so it holds only the last
     * received pass id.
     */
    private  String pass_id ="";
    private DatabasePassHelper passDB;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getExtras() != null){
            if(intent.getExtras().containsKey(KEY_ID)){
                String id = intent.getStringExtra(KEY_ID);
                pass_id = intent.getStringExtra("KEY_PASS_ID");
                passDB = new DatabasePassHelper(context);
                long leng = passDB.DeletePendingIntent(id,"table_pass_pending_location", "location_id");
                MyLog.w(TAG,"DELETE : "+leng);
                if (leng>-1){
                    // A missing or empty pass id still deletes the record but opens no screen.
                    if(pass_id != null && ! pass_id.equals("")) {

                        Intent mIntent = new Intent(context, PassDetailSuperActivity.class);
                        mIntent.putExtra("KEY_PASS_ID", pass_id);
                        intent.putExtra("KEY_REGISTER", "");
                        // NEW_TASK is set because starting an activity from a receiver context
                        // requires it.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    }
                }
            }
        }
    }

    private int getPass_id(int id){
        return id;
    }
}

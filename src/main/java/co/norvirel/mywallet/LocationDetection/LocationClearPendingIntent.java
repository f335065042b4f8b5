/*
 * Receives a broadcast carrying a pass id and a location notification number, and asks
 * NotificationPresenter to remove that notification; it does nothing when the intent or the pass
 * id is null.
 */
package co.norvirel.mywallet.LocationDetection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.norvirel.mywallet.Presenter.NotificationPresenter;
import co.norvirel.mywallet.Util.MyLog;

public class LocationClearPendingIntent extends BroadcastReceiver {
    public final static String KEY_PASS_ID= "KEY_PASS_ID";
    public final static String KEY_LOCATION_NUMBER = "KEY_LOCATION_NUMBER";
    private static final String TAG = LocationClearPendingIntent.class.getName();
    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.e(TAG, "onReceive");
        if(intent!=null) {
            String pass_id = intent.getStringExtra(KEY_PASS_ID);
            MyLog.w(KEY_PASS_ID, "KEY_LOCATION_NUMBER : " + pass_id);
            if(pass_id!=null) {
                // The number is passed on as read and may be null, and an empty pass id is not
                // filtered out here.
                String number = intent.getStringExtra(KEY_LOCATION_NUMBER);
                MyLog.w(KEY_PASS_ID, "KEY_LOCATION_NUMBER : " + pass_id+" Number : "+number);
                new NotificationPresenter().removeNtification(context,pass_id,number);
            }
        }
    }
}

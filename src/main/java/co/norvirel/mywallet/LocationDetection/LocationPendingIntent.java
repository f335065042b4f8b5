/*
 * Receives a location-notification broadcast, removes the notification identified by the pass id
 * and number, then opens PassDetailSuperActivity for that pass. A null or empty pass id stops it
 * before anything happens.
 */
package co.norvirel.mywallet.LocationDetection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.norvirel.mywallet.PassDetailSuperActivity;
import co.norvirel.mywallet.Presenter.NotificationPresenter;
import co.norvirel.mywallet.Util.MyLog;

public class LocationPendingIntent extends BroadcastReceiver {
    public final static String KEY_PASS_ID= "KEY_PASS_ID";
    public final static String KEY_LOCATION_NUMBER = "KEY_LOCATION_NUMBER";
    private static final String TAG = LocationPendingIntent.class.getName();
    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.e(TAG, "onReceive");
        if(intent!=null) {
            String pass_id = intent.getStringExtra(KEY_PASS_ID);
            MyLog.e(TAG, "onReceive pass_id : " + pass_id);
            if (pass_id != null) {
                if (!pass_id.equals("")) {
                    String number = intent.getStringExtra(KEY_LOCATION_NUMBER);
                    MyLog.w(KEY_PASS_ID, "KEY_LOCATION_NUMBER : " + pass_id + " Number : " + number);
                    new NotificationPresenter().removeNtification(context, pass_id, number);
                    Intent intent1 = new Intent(context, PassDetailSuperActivity.class);
                    intent1.putExtra("KEY_PASS_ID", pass_id);
                    intent1.putExtra("KEY_REGISTER", "");
                    // A broadcast receiver has no activity task of its own, so starting an
                    // activity from its context needs FLAG_ACTIVITY_NEW_TASK, or Android throws an
                    // exception.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                }
            }
        }
    }
}

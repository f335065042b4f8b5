/*
 * Turns location updates into pass notifications. onReceive takes the last fix from a location
 * broadcast, and sendLocationData matches it against the stored pass locations in the database.
 * Each match passes to sendLocationNotification, which posts one notification when the pass allows
 * lock-screen suggestions and the location has no pending row yet. A row in
 * table_pass_pending_location marks a location as already notified, so repeated updates at the
 * same place stay silent while that row exists. Taps go to NotificationDetailLocationReceiver and
 * dismissals to NotificationDeleteLocationReceiver, both keyed by the location id.
 */
package co.norvirel.mywallet.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import co.norvirel.mywallet.R;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassLocationModel;
import co.norvirel.mywallet.model.PassModel;

import com.google.android.gms.location.LocationResult;

import java.util.List;

public class LocationRecieve extends BroadcastReceiver {

    private static final String TAG = LocationRecieve.class.getCanonicalName();

    /**
     * Only intents with this action are processed; a null intent or any other action is ignored.
     */
    public static final String ACTION_PROCESS_UPDATES =
            "LocationIntentService.action.PROCESS_UPDATES";
    private DatabasePassHelper passDB;
    public NotificationManager notificationManager;
    private Notification notification;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (ACTION_PROCESS_UPDATES.equals(intent.getAction())) {
                // extractResult yields null when the intent holds no location result, so such
                // broadcasts do nothing; otherwise only the most recent fix of the batch is used.
                LocationResult result = LocationResult.extractResult(intent);
                if (result != null)
                    sendLocationData(result.getLastLocation(), context);
            }
        }
    }

    private void sendLocationData(Location location, Context context) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        passDB = new DatabasePassHelper(context);
        // Every pass location the database returns for these coordinates is handled in turn; an
        // empty list only logs the total number of stored pass locations.
        List<PassLocationModel> mArrayList = passDB.findPassFromLocaiton(latitude, longitude);
        MyLog.w(TAG, "Pending : " + passDB.SelectLocationPending());
        if (mArrayList.size() > 0) {
            MyLog.w(TAG, "Location Find Success : " + mArrayList.size());
            for (int i = 0; i < mArrayList.size(); i++) {
                MyLog.w(TAG, "Location Find Success : " + mArrayList.get(i).getPass_id());
                sendLocationNotification(mArrayList.get(i), context);
            }
        } else {
            MyLog.w(TAG, "Location Find Faile");
            MyLog.w(TAG, "Location Find Faile " + passDB.SelectAllPassLocationFields().size());
        }
    }

    private void sendLocationNotification(PassLocationModel location, Context context) {
        passDB = new DatabasePassHelper(context);
        PassModel passModel = passDB.SelectPass(location.getPass_id());
        MyLog.w(TAG, "PassModel : " + passModel.getPass_id() + " tIs_suggest_lock_screen : " + passModel.getIs_suggest_lock_screen() + " Find Location : " + !passDB.findNotification(location.getLocation_id(), "table_pass_pending_location", "location_id"));
        // A notification is posted only when the pass exists, asks for lock-screen suggestion, and
        // this location id has no row in the pending table yet.
        if (passModel != null && passModel.getIs_suggest_lock_screen() && !passDB.findNotification(location.getLocation_id(), "table_pass_pending_location", "location_id")) {
            MyLog.w(TAG, "Location PassModel Success : " + location.getLocation_id());
            // Recording the location before notifying means the next update at the same spot finds
            // the row and posts nothing new.
            passDB.InsertPendingLocation(location.getLocation_id(), location.getPass_id());
            Intent contentIntent = new Intent(context, NotificationDetailLocationReceiver.class);
            contentIntent.putExtra("KEY_PASS_ID", passModel.getPass_id());
            contentIntent.putExtra("KEY_REGISTER", "");
            contentIntent.putExtra("KEY_ID", String.valueOf(location.getLocation_id()));
            PendingIntent contentPendingIntent = PendingIntent.getActivity(context, location.getLocation_id(),
                    contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The tap is delivered as a broadcast to NotificationDetailLocationReceiver, carrying
            // the pass id and location id. The location id as request code keeps each
            // notification's extras apart.
            contentPendingIntent = PendingIntent.getBroadcast(context, location.getLocation_id(), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Dismissing the notification sends the location id as a string to the delete
            // receiver; it shares the request code with the content intent but targets another
            // class, so the two PendingIntents stay separate.
            Intent deleteIntent = new Intent(context, NotificationDeleteLocationReceiver.class);
            deleteIntent.putExtra("KEY_ID", String.valueOf(location.getLocation_id()));

            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, location.getLocation_id(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification = new Notification.Builder(context)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(location.getLocation_relevant_text()).setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(contentPendingIntent).setDeleteIntent(deletePendingIntent).build();
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Auto-cancel removes the notification once it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The tag plus the location id identify the notification, so a later post for the same
            // location replaces it instead of stacking.
            notificationManager.notify(TAG, location.getLocation_id(), notification);
        } else {
            MyLog.w(TAG, "Location PassModel Fail : " + location.getLocation_id());
        }
    }


}

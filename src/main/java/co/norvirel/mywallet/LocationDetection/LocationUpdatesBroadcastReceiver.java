package co.norvirel.mywallet.LocationDetection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.norvirel.mywallet.BuildConfig;
import co.norvirel.mywallet.Util.MyLog;

/**
 * Receives the fused location and activity recognition updates that HomesuperActivity and
 * LocationTrackingService request with their PendingIntent. Only intents with ACTION_PROCESS_UPDATES are handled; Utils reads the
 * LocationResult and does nothing when the intent carries none.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = LocationUpdatesBroadcastReceiver.class.getName();

    public static final String ACTION_PROCESS_UPDATES =
            "co.norvirel.mywallet.LocationDetection.action.PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (ACTION_PROCESS_UPDATES.equals(intent.getAction())) {
                MyLog.w(TAG, "onReceive " + ACTION_PROCESS_UPDATES);
                Utils.getLocationUpdates(context, intent, BuildConfig.APPLICATION_ID);
            }
        }
    }
}

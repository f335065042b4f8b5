/*
 * Turns a batch of location updates delivered by an intent into pass notifications.
 * getLocationUpdates takes the first location from the result and runs
 * LocationDetectionPresenter.onDetection for every pass that has location fields. The presenter
 * reports matches through a callback that posts a GPS notification. A "Location" + number key in
 * the mywallet preferences records each posted notification so it is not posted again.
 */
package co.norvirel.mywallet.LocationDetection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.preference.PreferenceManager;

import co.norvirel.mywallet.Presenter.LocationDetectionPresenter;
import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.Util.NumberNotificationUtil;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.model.PassModel;
import co.norvirel.mywallet.notification.NotificationCenter;

import com.google.android.gms.location.LocationResult;

import java.util.List;

public class Utils {
    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    public static final long UPDATE_INTERVAL = 10000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent than this
     * value.
     */
    public static final long FASTEST_UPDATE_INTERVAL = 5000;

    /**
     * The max time before batched results are delivered by location services. Results may be
     * delivered sooner than this interval.
     */
    public static final long MAX_WAIT_TIME = 20000;

    public static final float SMALLEST_DISPLACEMENT = 1;
    static String addressFragments = "";
    static List<Address> addresses;
    static final String KEY_LOCATION_UPDATES_RESULT = "location-update-result";
    private static final String TAG = "UtilsClass";
    public static float accuracy;

    /**
     * Writes to the default shared preferences, which is a different file from the mywallet file
     * used by the notification callback below.
     */
    static void setLocationUpdatesResult(Context context, String locationUpdatesResult) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(KEY_LOCATION_UPDATES_RESULT, locationUpdatesResult)
                .apply();
    }

    public static void getLocationUpdates(Context context, Intent intent,String AppId) {
        // extractResult returns null when the intent carries no location result, and in that case
        // nothing happens.
        LocationResult result = LocationResult.extractResult(intent);
        if (result != null) {
            // Only the first location of a batched result is checked, so later fixes in the same
            // batch are ignored.
            Location location = result.getLocations().get(0);
            LocationDetectionPresenter.LocationDetectionCallback locationDetectionCallback=new LocationDetectionPresenter.LocationDetectionCallback() {
                @Override
                public void onLocationDetectionNotification(PassModel model, String text) {
                    SharedPreferences mSharedPreferences;
                    mSharedPreferences = context.getSharedPreferences("mywallet", 0);
                    // notification for location and proximity
                    int number = NumberNotificationUtil.getNumberNotificationLocation(model);
                    MyLog.w(TAG,"number : "+number);
                    // An empty string means no notification has been posted for this number yet.
                    // For example, number 3 checks key Location3 and, once posted, stores "3"
                    // there, so later updates skip it.
                    if (mSharedPreferences.getString("Location" + number, "").equals("")) {
                        // The marker is written only when both pass flags allow a notification, so
                        // a pass with notifications off is checked again on each update.
                        if (model.getIs_allow_notification() && model.getIs_suggest_lock_screen()) {
                            SharedPreferences.Editor edit = mSharedPreferences.edit();
                            edit.putString("Location" + number, String.valueOf(number));
                            edit.apply();
                            NotificationCenter notificationCenter = new NotificationCenter();
                            notificationCenter.setNotificationGPS(context, text, model, number);
                        }
                    }
                }
            };
            LocationDetectionPresenter locationDetectionPresenter=new LocationDetectionPresenter(locationDetectionCallback);
            DatabasePassHelper passDB = new DatabasePassHelper(context);
            List<PassModel> passList = passDB.SelectPassFromLocationFields();
            if(passList!=null) {
                for (PassModel model : passList) {
                    locationDetectionPresenter.onDetection(context, model, location);
                }
            }
        }
    }

}

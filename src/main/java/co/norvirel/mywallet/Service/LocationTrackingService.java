/*
 * Owns the fused location request. onCreate prepares the client, the broadcast PendingIntent and a
 * high-accuracy request. requestLocationUpdates records the requesting flag through LocationUtils,
 * starts the service and registers the request, and removeLocationUpdates undoes all three. The
 * bound activity reaches these methods through LocalBinder.
 */
package co.norvirel.mywallet.Service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import co.norvirel.mywallet.LocationDetection.LocationUpdatesBroadcastReceiver;
import co.norvirel.mywallet.LocationDetection.Utils;
import co.norvirel.mywallet.Util.LocationUtils;
import co.norvirel.mywallet.Util.MyLog;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Bound by MainAppActivity. While updates are requested the service is also started, so it keeps
 * running after the activity unbinds. The updates go, as HomesuperActivity's do, to
 * LocationUpdatesBroadcastReceiver, which checks each location against the stored passes.
 */
public class LocationTrackingService extends Service {

    private static final String TAG = LocationTrackingService.class.getSimpleName();

    private final IBinder mBinder = new LocalBinder();

    private FusedLocationProviderClient mFusedLocationClient;
    private PendingIntent mPendingIntent;
    private LocationRequest mLocationRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // removeLocationUpdates must pass a PendingIntent equal to the one that was requested;
        // keeping this one in a field guarantees that.
        mPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, LocationUpdatesBroadcastReceiver.class)
                .setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES), PendingIntent.FLAG_UPDATE_CURRENT);
        // Intervals come from Utils; the fastest interval caps how often updates may arrive when
        // other apps ask for locations more often.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(Utils.UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(Utils.FASTEST_UPDATE_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void requestLocationUpdates() {
        MyLog.i(TAG, "Requesting location updates");
        // The flag is set before the request so that it already reads true if the call throws; the
        // catch below resets it.
        LocationUtils.setRequestingLocationUpdates(this, true);
        // Started as well as bound, the service is not destroyed when the activity unbinds; only
        // stopSelf in removeLocationUpdates ends the started state.
        startService(new Intent(getApplicationContext(), LocationTrackingService.class));
        try {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mPendingIntent);
        } catch (SecurityException unlikely) {
            // Without the location permission no update was started, so the flag goes back off.
            LocationUtils.setRequestingLocationUpdates(this, false);
            MyLog.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
        }
    }

    public void removeLocationUpdates() {
        MyLog.i(TAG, "Removing location updates");
        mFusedLocationClient.removeLocationUpdates(mPendingIntent);
        LocationUtils.setRequestingLocationUpdates(this, false);
        // Once stopped and with no client bound, the service is destroyed by the system.
        stopSelf();
    }

    public class LocalBinder extends Binder {
        /**
         * Works only inside the app's process, since the caller gets the service object itself.
         */
        public LocationTrackingService getService() {
            return LocationTrackingService.this;
        }
    }
}

package co.norvirel.mywallet.Service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.norvirel.mywallet.LocationDetection.Utils;
import co.norvirel.mywallet.Util.LocationUtils;
import co.norvirel.mywallet.Util.MyLog;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Bound by MainAppActivity. While updates are requested the service is also started, so it keeps
 * running after the activity unbinds, and every new location is sent as a local broadcast.
 */
public class LocationTrackingService extends Service {

    private static final String TAG = LocationTrackingService.class.getSimpleName();

    public static final String ACTION_BROADCAST = LocationTrackingService.class.getName() + ".broadcast";
    public static final String EXTRA_LOCATION = LocationTrackingService.class.getName() + ".location";

    private final IBinder mBinder = new LocalBinder();

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;

    @Override
    public void onCreate() {
        super.onCreate();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }
        };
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
        LocationUtils.setRequestingLocationUpdates(this, true);
        startService(new Intent(getApplicationContext(), LocationTrackingService.class));
        try {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            // Without the location permission no update was started, so the flag goes back off.
            LocationUtils.setRequestingLocationUpdates(this, false);
            MyLog.e(TAG, "Lost location permission. Could not request updates. " + unlikely);
        }
    }

    public void removeLocationUpdates() {
        MyLog.i(TAG, "Removing location updates");
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        LocationUtils.setRequestingLocationUpdates(this, false);
        stopSelf();
    }

    private void onNewLocation(Location location) {
        MyLog.i(TAG, "New location: " + location);
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.putExtra(EXTRA_LOCATION, location);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {
        public LocationTrackingService getService() {
            return LocationTrackingService.this;
        }
    }
}

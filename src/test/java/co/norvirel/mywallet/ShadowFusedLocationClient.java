/*
 * Robolectric shadows replace the Play services location clients in tests. requestLocationUpdates
 * and removeLocationUpdates add and drop the app's PendingIntents in the static requests map, and
 * a test then calls deliver to fire each registered PendingIntent with one Location. Every
 * shadowed call returns a Task that is already complete, so nothing waits on a service. Because
 * requests is static, its entries outlive a single test until they are removed.
 */
package co.norvirel.mywallet;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Google Play services' fused location provider, which isn't here: it keeps the requests the app
 * makes and delivers a location to each PendingIntent registered, as the provider does.
 */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationClient {
    /**
     * Keyed by PendingIntent, so a second request with an equal PendingIntent replaces the earlier
     * LocationRequest instead of adding an entry. LinkedHashMap keeps registration order, which is
     * the order deliver fires them in.
     */
    static final Map<PendingIntent, LocationRequest> requests = new LinkedHashMap<>();

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent callback) {
        requests.put(callback, request);
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(PendingIntent callback) {
        requests.remove(callback);
        return Tasks.forResult(null);
    }

    static void deliver(Context context, Location location) throws PendingIntent.CanceledException {
        // Iterating over a copy of the keys keeps this loop working if a receiver requests or
        // removes updates while the broadcasts go out.
        for (PendingIntent callback : new ArrayList<>(requests.keySet())) {
            // Each callback gets a fresh Intent whose only extra is a one-element LocationResult,
            // sent with code 0; the stored LocationRequest plays no part in delivery.
            callback.send(context, 0, new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                    LocationResult.create(Collections.singletonList(location))));
        }
    }

    /** Play services' location settings check: the device's settings meet the request. */
    @Implements(SettingsClient.class)
    public static class Settings {
        @Implementation
        protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            // Always reports success, so a caller's branch for unmet location settings is not
            // reached through this check.
            return Tasks.forResult(new LocationSettingsResponse());
        }
    }

    /** Play services' activity recognition: it accepts the app's requests and removals. */
    @Implements(ActivityRecognitionClient.class)
    public static class ActivityRecognition {
        /**
         * Neither method keeps the PendingIntent, so no activity update is ever delivered to it.
         */
        @Implementation
        protected Task<Void> requestActivityUpdates(long interval, PendingIntent callback) {
            return Tasks.forResult(null);
        }

        @Implementation
        protected Task<Void> removeActivityUpdates(PendingIntent callback) {
            return Tasks.forResult(null);
        }
    }
}

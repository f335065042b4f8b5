/*
 * Checks the current device location against the locations stored in a pass and asks the callback
 * to notify for each nearby one that has relevant text. onDetection decodes the pass's location
 * list from JSON with Gson. checkDistance tests each entry against a fixed 150 metre radius, and
 * matches are reported in list order, one callback each.
 */
package co.norvirel.mywallet.Presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.model.LocationModel;
import co.norvirel.mywallet.model.PassModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class LocationDetectionPresenter {

    private LocationDetectionCallback locationDetectionCallback;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private static final String TAG = LocationDetectionPresenter.class.getName();

    public LocationDetectionPresenter(LocationDetectionCallback locationDetectionCallback) {
        this.locationDetectionCallback = locationDetectionCallback;
    }

    public interface LocationDetectionCallback {
        void onLocationDetectionNotification(PassModel model, String relevantText);
    }

    /**
     * Expects getLocationFields to hold a JSON array of location objects. Null entries are
     * skipped, and two matching locations in one pass give two notifications.
     */
    public void onDetection(Context context, PassModel model, Location location) {
        sp = context.getSharedPreferences("mywallet", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        List<LocationModel> locationModels = gson.fromJson(model.getLocationFields(), new TypeToken<List<LocationModel>>() {
        }.getType());

        for (LocationModel locationModel : locationModels) {
            if (locationModel != null) {
                if (checkDistance(locationModel, location)) {
                    // An empty relevant text suppresses the notification even when the pass is in
                    // range.
                    if (!locationModel.getRelevantText().equals("")) {
                        locationDetectionCallback.onLocationDetectionNotification(model, locationModel.getRelevantText());
                    }
                }
            }
        }
    }

    /**
     * Builds a Location from the stored coordinates and measures the distance in metres to the
     * device fix. Exactly 150 counts as inside, so 120 m returns true and 151 m returns false.
     */
    private boolean checkDistance(LocationModel locationModel, Location mLocation) {
        Location locationMap = new Location("LOCAYION PASS");
        locationMap.setLatitude(locationModel.getLatitude());
        locationMap.setLongitude(locationModel.getLongitude());
        locationMap.setAltitude(locationModel.getAltitude());

        float distance = locationMap.distanceTo(mLocation);

        if(distance <= 150) {
            MyLog.w(TAG, "distance : " + distance + " RelevantText : " + locationModel.getRelevantText());
            return true;
        }
        else
            return false;
    }

}

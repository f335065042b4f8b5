/*
 * Builds a list of LocationField entries from the "locations" array of a JSON object. If that key
 * is missing or does not hold an array, the exception is swallowed and the list stays empty. An
 * element that is not an object is logged and skipped, and the remaining elements are still added.
 */
package co.norvirel.mywallet.Core;

import co.norvirel.mywallet.Util.MyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class LocationFieldList extends ArrayList<LocationField> {

    public LocationFieldList(JSONObject locationListJSON) {




        try {

            if (locationListJSON.getJSONArray("locations").length() > 0) {

                JSONArray locationList = locationListJSON.getJSONArray("locations");

                for (int i = 0; i < locationList.length(); i++) {
                    try {
                        add(new LocationField(locationList.getJSONObject(i)));
                    } catch (JSONException e) {
                        MyLog.w("PassLocation", "Error : " + e);
                    }
                }
            }

        } catch (Exception e) {
        }

    }


}

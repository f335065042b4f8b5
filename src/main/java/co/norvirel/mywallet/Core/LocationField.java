/*
 * Holds one location entry as four strings: latitude, longitude, relevantText and altitude, all
 * read from a JSON object. A field is an empty string when its key is absent or its value cannot
 * be read as a string.
 */
package co.norvirel.mywallet.Core;

import co.norvirel.mywallet.Util.MyLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class LocationField implements Serializable {



    public  String pass_latitude;
    public  String pass_longitude;

    public String pass_relevantText, pass_altitude;

    public LocationField(JSONObject passLocationJSON) {

        MyLog.d("myLocation", "Hi ");

        pass_latitude = readJsonKey(passLocationJSON, "latitude");
        pass_longitude = readJsonKey(passLocationJSON, "longitude");
        pass_relevantText = readJsonKey(passLocationJSON, "relevantText");
        pass_altitude = readJsonKey(passLocationJSON, "altitude");

        MyLog.d("myLocation", "let : " + pass_latitude);

    }



    /**
     * Returns "" instead of null for a missing or unreadable key, so the constructor never stores
     * null.
     */
    private static String readJsonKey(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getString(key);
            } catch (JSONException ignored) {
            }
        }
        return "";
    }


}

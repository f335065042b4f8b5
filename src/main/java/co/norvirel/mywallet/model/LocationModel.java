package co.norvirel.mywallet.model;

/**
 * One entry of the "locations" array of pass.json, read by Gson. relevantText stays "" when the
 * key is absent, and altitude stays 0.
 */
public class LocationModel {
    private double latitude;
    private double longitude;
    private double altitude;
    private String relevantText = "";

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getRelevantText() {
        return relevantText;
    }
}

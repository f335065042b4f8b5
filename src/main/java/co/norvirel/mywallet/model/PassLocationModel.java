/*
 * Mutable bean for one stored location of a pass: a point as latitude, longitude and altitude, the
 * text shown for it, and the id of its pass. No setter checks its value, so coordinates outside
 * valid ranges pass through unchanged.
 */
package co.norvirel.mywallet.model;

/**
 * Holds one row of the pass location table together with a pass_id. Plain accessors only.
 */
public class PassLocationModel {

    private int location_id;
    private double latitude;
    private double longitude;
    private double altitude;
    private String location_relevant_text;
    private String pass_id;

    /**
     * Callers fill the fields with setters after construction, so an unset location_id reads 0 and
     * unset strings read null.
     */
    public PassLocationModel() {
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }

    public int getLocation_id() {
        return location_id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setLocation_relevant_text(String location_relevant_text) {
        this.location_relevant_text = location_relevant_text;
    }

    public String getLocation_relevant_text() {
        return location_relevant_text;
    }

    public void setPass_id(String pass_id) {
        this.pass_id = pass_id;
    }

    public String getPass_id() {
        return pass_id;
    }
}

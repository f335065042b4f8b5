package co.norvirel.mywallet.model;

/**
 * A pass location as DataHelper stores it in tb_pass_location: a point, the message to show, and,
 * when found by findPassFromLocaiton, its row id, pass id and distance in metres.
 */
public class Location {
    private double lat;
    private double lng;
    private double alt;
    private String message;
    private String passId;
    private int id;
    private double distance;

    public Location(double lat, double lng, double alt) {
        this.lat = lat;
        this.lng = lng;
        this.alt = alt;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public double getAlt() {
        return alt;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setPassId(String passId) {
        this.passId = passId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}

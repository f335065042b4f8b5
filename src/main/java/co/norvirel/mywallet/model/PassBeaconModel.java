/*
 * Carries one beacon record for a pass (an int id, proximity UUID, major, minor, relevant text and
 * owning pass id) and lets it cross Android component boundaries as a Parcelable. writeToParcel
 * flattens the six fields in a fixed order. CREATOR rebuilds an object through the Parcel
 * constructor, which reads them back in that same order. The no-argument constructor plus setters
 * is the other way to fill an instance.
 */
package co.norvirel.mywallet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PassBeaconModel implements Parcelable {

    private int beacon_id;
    private String proximityUUID;
    private String major;
    private String minor;
    private String relevantText;
    private String pass_id;

    public PassBeaconModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field in
     * one place but not the other shifts every later value into the wrong field.
     */
    protected PassBeaconModel(Parcel in) {
        beacon_id = in.readInt();
        proximityUUID = in.readString();
        major = in.readString();
        minor = in.readString();
        relevantText = in.readString();
        pass_id = in.readString();
    }


    public void setBeacon_id(int beacon_id) {
        this.beacon_id = beacon_id;
    }

    public int getBeacon_id() {
        return beacon_id;
    }

    public void setProximityUUID(String proximityUUID) {
        this.proximityUUID = proximityUUID;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getMajor() {
        return major;
    }

    public void setMinor(String minor) {
        this.minor = minor;
    }

    public String getMinor() {
        return minor;
    }

    public void setRelevantText(String relevantText) {
        this.relevantText = relevantText;
    }

    public String getRelevantText() {
        return relevantText;
    }

    public void setPass_id(String pass_id) {
        this.pass_id = pass_id;
    }

    public String getPass_id() {
        return pass_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(beacon_id);
        dest.writeString(proximityUUID);
        dest.writeString(major);
        dest.writeString(minor);
        dest.writeString(relevantText);
        dest.writeString(pass_id);
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     * newArray returns an array of the requested length with every slot null.
     */
    public static final Creator<PassBeaconModel> CREATOR = new Creator<PassBeaconModel>() {
        @Override
        public PassBeaconModel createFromParcel(Parcel in) {
            return new PassBeaconModel(in);
        }

        @Override
        public PassBeaconModel[] newArray(int size) {
            return new PassBeaconModel[size];
        }
    };
}

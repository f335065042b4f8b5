/*
 * Holds a profile's id, name and picture path as strings and carries them between Android
 * components as a Parcelable. The public constructor takes the three values in that order, and
 * writeToParcel and the Parcel constructor write and read them in the same order.
 */
package co.norvirel.mywallet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileModel implements Parcelable {

    private String ProfileID;
    private String ProfileName;
    private String ProfilePicturePath;

    public ProfileModel(String ID, String name, String path) {
        this.ProfileID = ID;
        this.ProfileName = name;
        this.ProfilePicturePath = path;
    }

    /**
     * Reads the ID, then the name, then the picture path. Changing this order without changing
     * writeToParcel swaps values; for example, the name would land in ProfileID.
     */
    protected ProfileModel(Parcel in) {
        ProfileID = in.readString();
        ProfileName = in.readString();
        ProfilePicturePath = in.readString();
    }

    public void setProfileID(String profileID) {
        ProfileID = profileID;
    }

    public void setProfileName(String profileName) {
        ProfileName = profileName;
    }

    public void setProfilePicturePath(String profilePicturePath) {
        ProfilePicturePath = profilePicturePath;
    }

    public String getProfileID() {
        return ProfileID;
    }

    public String getProfileName() {
        return ProfileName;
    }

    public String getProfilePicturePath() {
        return ProfilePicturePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ProfileID);
        dest.writeString(ProfileName);
        dest.writeString(ProfilePicturePath);
    }

    /**
     * Android requires this field to recreate ProfileModel instances. newArray yields an array of
     * nulls of the requested size.
     */
    public static final Creator<ProfileModel> CREATOR = new Creator<ProfileModel>() {
        @Override
        public ProfileModel createFromParcel(Parcel in) {
            return new ProfileModel(in);
        }

        @Override
        public ProfileModel[] newArray(int size) {
            return new ProfileModel[size];
        }
    };
}

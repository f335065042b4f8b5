/*
 * Wraps a single category title so it can be passed between Android components as a Parcelable.
 * The title is the only state written to and read back from the Parcel.
 */
package co.norvirel.mywallet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PassCategory implements Parcelable {
    private String title;

    public PassCategory(String title) { this.title = title; }

    /**
     * Mirrors writeToParcel, which writes just the title string, so a null title round-trips as
     * null.
     */
    protected PassCategory(Parcel in) {
        title = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }

    public static final Creator<PassCategory> CREATOR = new Creator<PassCategory>() {
        @Override
        public PassCategory createFromParcel(Parcel in) {
            return new PassCategory(in);
        }

        @Override
        public PassCategory[] newArray(int size) {
            return new PassCategory[size];
        }
    };
}

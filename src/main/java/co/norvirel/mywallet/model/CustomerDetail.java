/*
 * Gson-mapped model for a payload whose customer_list array becomes a list of CustomerList
 * entries. Each entry holds seven strings: a short title, title and download-text pairs keyed _en
 * and _th, an icon link and a download URL. Entries are also Parcelable, writing and reading those
 * strings in one fixed order, and CREATOR rebuilds them through the Parcel constructor.
 */
package co.norvirel.mywallet.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.norvirel.mywallet.adapter.BaseItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CustomerDetail extends BaseItem {
    /**
     * Filled by Gson from "customer_list" and left null when the key is absent; there is no
     * setter, so only deserialisation sets it.
     */
    @SerializedName("customer_list")
    private List<CustomerList> listData = null;

    public CustomerDetail() {
        super(1);
    }

    public List<CustomerList> getListData() {
        return listData;
    }

    public static class CustomerList extends BaseItem implements Parcelable {
        /**
         * The Java name differs from its JSON key: this field reads "short_title".
         */
        @SerializedName("short_title")
        private String type_short;
        @SerializedName("title_en")
        private String title_en;
        @SerializedName("title_th")
        private String title_th;
        @SerializedName("icon_link")
        private String icon_link;
        @SerializedName("download_url")
        private String download_url;
        @SerializedName("download_txt_en")
        private String download_txt_en;
        @SerializedName("download_txt_th")
        private String download_txt_th;


        /**
         * Leaves every string null until Gson or the setters fill them in.
         */
        public CustomerList(int i) {
            super(i);
        }

        public String getType_short() {
            return type_short;
        }

        public void setType_short(String type_short) {
            this.type_short = type_short;
        }

        public String getTitle_en() {
            return title_en;
        }

        public void setTitle_en(String title_en) {
            this.title_en = title_en;
        }

        public String getTitle_th() {
            return title_th;
        }

        public void setTitle_th(String title_th) {
            this.title_th = title_th;
        }

        public String getIcon_link() {
            return icon_link;
        }

        public void setIcon_link(String icon_link) {
            this.icon_link = icon_link;
        }

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public String getDownload_txt_en() {
            return download_txt_en;
        }

        public void setDownload_txt_en(String download_txt_en) {
            this.download_txt_en = download_txt_en;
        }

        public String getDownload_txt_th() {
            return download_txt_th;
        }

        public void setDownload_txt_th(String download_txt_th) {
            this.download_txt_th = download_txt_th;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(type_short);
            parcel.writeString(title_en);
            parcel.writeString(title_th);
            parcel.writeString(icon_link);
            parcel.writeString(download_url);
            parcel.writeString(download_txt_en);
            parcel.writeString(download_txt_th);
        }

        /**
         * With no explicit super call this runs BaseItem's no-argument constructor, so the int
         * given to the other constructor is not restored from the parcel.
         */
        protected CustomerList(Parcel in) {
            type_short = in.readString();
            title_en = in.readString();
            title_th = in.readString();
            icon_link = in.readString();
            download_url = in.readString();
            download_txt_en = in.readString();
            download_txt_th = in.readString();

        }

        public static Creator<CustomerList> getCREATOR() {
            return CREATOR;
        }

        /**
         * Android looks up this public static field by the name CREATOR to unparcel entries, and
         * getCREATOR returns the same instance.
         */
        public static final Creator<CustomerList> CREATOR = new Creator<CustomerList>() {
            @Override
            public CustomerList createFromParcel(Parcel in) {
                return new CustomerList(in);
            }

            @Override
            public CustomerList[] newArray(int size) {
                return new CustomerList[size];
            }
        };
    }
}

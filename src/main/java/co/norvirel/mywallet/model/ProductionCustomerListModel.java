/*
 * Maps one entry of a JSON customer list through Gson. Each private field is bound to a snake_case
 * key by @SerializedName, and @Expose marks it for inclusion when Gson is set to skip unannotated
 * fields. Titles and download texts come in _en and _th pairs, alongside a short title, an icon
 * link and a download URL, all read through plain getters.
 */
package co.norvirel.mywallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductionCustomerListModel {

    @SerializedName("short_title")
    @Expose
    private String shortTitle;
    @SerializedName("title_en")
    @Expose
    private String titleEn;
    @SerializedName("title_th")
    @Expose
    private String titleTh;
    @SerializedName("icon_link")
    @Expose
    private String iconLink;
    @SerializedName("download_url")
    @Expose
    private String downloadUrl;
    @SerializedName("download_txt_en")
    @Expose
    private String downloadTxtEn;
    @SerializedName("download_txt_th")
    @Expose
    private String downloadTxtTh;

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getTitleTh() {
        return titleTh;
    }

    public void setTitleTh(String titleTh) {
        this.titleTh = titleTh;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadTxtEn() {
        return downloadTxtEn;
    }

    public void setDownloadTxtEn(String downloadTxtEn) {
        this.downloadTxtEn = downloadTxtEn;
    }

    public String getDownloadTxtTh() {
        return downloadTxtTh;
    }

    public void setDownloadTxtTh(String downloadTxtTh) {
        this.downloadTxtTh = downloadTxtTh;
    }

}

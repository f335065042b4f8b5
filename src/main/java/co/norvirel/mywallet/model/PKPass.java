/*
 * Serializable bean for one stored pass. It holds an id, raw json text, colour and header strings,
 * created and updated date strings, a serviceUrl, passTypeId, teamId and serialNo, an authenToken,
 * an organisation name, a categoryId and two flags. The type field holds one of five negative
 * constants and starts as GENERIC. Every property has a plain getter and setter, and nothing
 * checks or derives values, so dates and colours stay exactly as the strings that were set.
 */
package co.norvirel.mywallet.model;

import java.io.Serializable;

public class PKPass implements Serializable {
    /**
     * Type codes are negative and distinct: GENERIC -2, EVENT_TICKET -3, COUPON -4, BOARDING_PASS
     * -5 and STORE_CARD -6. A new code that reused one of these could not be told apart from it.
     */
    public static final int BOARDING_PASS = -5;
    public static final int STORE_CARD = -6;

    /**
     * Kept as an unparsed string; no getter here reads values out of it.
     */
    private String json;
    private String id;
    /**
     * A pass never given a type counts as generic.
     */
    private int type = GENERIC;
    private String logoTitle;
    private String labelColor;
    private String foregroundColor;
    private String backgroundColor;
    private String headerTitle;
    private String headerValue;
    /**
     * Dates are plain strings, so comparing or ordering them depends on a text format that this
     * class doesn't fix.
     */
    private String createdDate;
    private String updatedDate;
    private String serviceUrl;
    private String passTypeId;
    private String teamId;
    private String serialNo;
    /**
     * The primitive flags and categoryId default to false and 0 when never set.
     */
    private boolean isAutoUpdate;
    private String authenToken;
    private String organizationName;
    private int categoryId;
    private boolean isSuggestLockScreen;

    /**
     * GENERIC is used by the type initializer above its declaration. This compiles because it is a
     * static final constant, and new PKPass().getType() returns -2.
     */
    public static final int GENERIC = -2;
    public static final int COUPON = -4;
    public static final int EVENT_TICKET = -3;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    /**
     * Accepts any int without checking it against the five type constants.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getLogoTitle() {
        return logoTitle;
    }

    public void setLogoTitle(String logoTitle) {
        this.logoTitle = logoTitle;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }

    public String getForegroundColor() {
        return foregroundColor;
    }

    public void setForegroundColor(String foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getHeaderValue() {
        return headerValue;
    }

    public void setHeaderValue(String headerValue) {
        this.headerValue = headerValue;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getPassTypeId() {
        return passTypeId;
    }

    public void setPassTypeId(String passTypeId) {
        this.passTypeId = passTypeId;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public boolean isAutoUpdate() {
        return isAutoUpdate;
    }

    public void setAutoUpdate(boolean isAutoUpdate) {
        this.isAutoUpdate = isAutoUpdate;
    }

    public String getAuthenToken() {
        return authenToken;
    }

    public void setAuthenToken(String authenToken) {
        this.authenToken = authenToken;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isSuggestLockScreen() {
        return isSuggestLockScreen;
    }

    public void setSuggestLockScreen(boolean suggestLockScreen) {
        isSuggestLockScreen = suggestLockScreen;
    }
}

/*
 * Represents one stored wallet pass in memory: identifiers, type, dates, organization and
 * description, three int colors, several boolean flags, a file path, image bytes, and the field
 * groups, beacons, locations and barcode each held as a single string. Values are set one by one
 * through setters after the no-argument constructor, or restored in bulk from a Parcel.
 * writeToParcel and the Parcel constructor must stay in lockstep, because a Parcel carries no
 * field names and is read back purely by position. The public constants hold five fixed pass style
 * strings.
 */
package co.norvirel.mywallet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PassModel implements Parcelable {

    /**
     * Fixed pass style strings. Compare against them with equals rather than ==, since strings
     * read back from a Parcel are new objects.
     */
    public static final String BOARDING = "boardingPass";
    public static final String COUPON = "coupon";
    public static final String EVENT_TICKET = "eventTicket";
    public static final String GENERIC = "generic";
    public static final String STORE_CARD = "storeCard";

    private String pass_id;
    private String serialnumber;
    private String passtype;
    private String createdDate;
    private String updatedDate;
    private String categoryId;
    private String organizationname;
    private String groupingidentifier;
    private String description;
    /**
     * Colors are stored as int values and cross the Parcel with writeInt/readInt, unlike the
     * surrounding string fields.
     */
    private int foregroundcolor;
    private int backgroundcolor;
    private int labelcolor;
    private String logoText;
    private String associatedplayidentifiers;
    private String passtypeidentifier;
    private String teamidentifier;
    private String formatversion; // Version of the file format

    private String authenticationtoken;
    private boolean is_multi_lang;//Pass Support multilanguage
    private boolean is_auto_update;
    private boolean is_allow_notification;
    private boolean is_suggest_lock_screen;
    private String path_file;//File Path where it located
    private boolean sharingProhibited;
    private boolean voided;
    private String expirationDate;
    private String webServiceURL;
    private String transitType;
    /**
     * Image bytes live only in this object. Neither the Parcel constructor nor writeToParcel
     * touches this array, so after a Parcel round trip it is null and must be set again with
     * setPass_img.
     */
    private byte[] pass_img;
    /**
     * Each of these field groups is held whole as one string; this class never splits them into
     * individual entries.
     */
    private String headeerFields;
    private String AUXFields;
    private String primaryFields;
    private String secondaryFields;
    private String backFields;
    /**
     * BeaconFields and locationFields start as empty strings for objects built with the
     * no-argument constructor. The Parcel constructor overwrites them with whatever was written,
     * which is null if a setter stored null.
     */
    private String BeaconFields = "";
    private String locationFields = "";
    private String barcode;


    /**
     * Creates an empty pass for filling through setters. Its strings are null apart from
     * BeaconFields and locationFields, its ints are 0 and its flags are false.
     */
    public PassModel() {
    }

    /**
     * Restores a pass by reading values in exactly the order writeToParcel wrote them. The order
     * is nine strings, three color ints, six strings and four flag bytes, then transitType,
     * path_file, the voided byte, expirationDate, webServiceURL and the sharingProhibited byte,
     * and finally eight field-group and barcode strings.
     */
    public PassModel(Parcel in) {
        pass_id = in.readString();
        serialnumber = in.readString();
        passtype = in.readString();
        createdDate = in.readString();
        updatedDate = in.readString();
        categoryId = in.readString();
        organizationname = in.readString();
        groupingidentifier = in.readString();
        description = in.readString();
        foregroundcolor = in.readInt();
        backgroundcolor = in.readInt();
        labelcolor = in.readInt();
        logoText = in.readString();
        associatedplayidentifiers = in.readString();
        passtypeidentifier = in.readString();
        teamidentifier = in.readString();
        formatversion = in.readString();
        authenticationtoken = in.readString();
        // Each boolean arrives as one byte, written as 1 for true and 0 for false, and is restored
        // by testing that byte against 0.
        is_multi_lang = in.readByte() != 0;
        is_auto_update = in.readByte() != 0;
        is_allow_notification = in.readByte() != 0;
        is_suggest_lock_screen = in.readByte() != 0;
        // transitType sits here, after the four flag bytes and before path_file, unlike its place
        // among the field declarations. The Parcel order is set by writeToParcel, not by
        // declaration order.
        transitType = in.readString();
        path_file = in.readString();
        voided = in.readByte() != 0;
        expirationDate = in.readString();
        webServiceURL = in.readString();
        sharingProhibited = in.readByte() != 0;
        headeerFields = in.readString();
        AUXFields = in.readString();
        primaryFields = in.readString();
        secondaryFields = in.readString();
        backFields = in.readString();
        BeaconFields = in.readString();
        locationFields = in.readString();
        barcode = in.readString();
    }

    /**
     * Android finds this public static field by name to rebuild PassModel instances, including
     * those stored inside arrays or lists. newArray returns an array of the given length with
     * every slot null.
     */
    public static final Creator<PassModel> CREATOR = new Creator<PassModel>() {
        @Override
        public PassModel createFromParcel(Parcel in) {
            return new PassModel(in);
        }

        @Override
        public PassModel[] newArray(int size) {
            return new PassModel[size];
        }
    };


    public void setPass_id(String pass_id) {
        this.pass_id = pass_id;
    }

    public String getPass_id() {
        return pass_id;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setPasstype(String passtype) {
        this.passtype = passtype;
    }

    public String getPasstype() {
        return passtype;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setHeadeerFields(String headeerFields) {
        this.headeerFields = headeerFields;
    }

    public void setAUXFields(String AUXFields) {
        this.AUXFields = AUXFields;
    }

    public void setPrimaryFields(String primaryFields) {
        this.primaryFields = primaryFields;
    }

    public void setSecondaryFields(String secondaryFields) {
        this.secondaryFields = secondaryFields;
    }

    public void setBackFields(String backFields) {
        this.backFields = backFields;
    }

    /**
     * Assigns the capitalised BeaconFields field directly; no this. prefix is needed because the
     * parameter name differs in case.
     */
    public void setBeaconFields(String beaconFields) {
        BeaconFields = beaconFields;
    }

    public void setLocationFields(String locationFields) {
        this.locationFields = locationFields;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setOrganizationname(String organizationname) {
        this.organizationname = organizationname;
    }

    public String getOrganizationname() {
        return organizationname;
    }

    public void setGroupingidentifier(String groupingidentifier) {
        this.groupingidentifier = groupingidentifier;
    }

    public String getGroupingidentifier() {
        return groupingidentifier;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setForegroundcolor(int foregroundcolor) {
        this.foregroundcolor = foregroundcolor;
    }

    public int getForegroundcolor() {
        return foregroundcolor;
    }

    public void setBackgroundcolor(int backgroundcolor) {
        this.backgroundcolor = backgroundcolor;
    }

    public int getBackgroundcolor() {
        return backgroundcolor;
    }

    public void setLabelcolor(int labelcolor) {
        this.labelcolor = labelcolor;
    }

    public int getLabelcolor() {
        return labelcolor;
    }

    public void setLogoText(String logoText) {
        this.logoText = logoText;
    }

    public String getLogoText() {
        return logoText;
    }

    public void setAssociatedplayidentifiers(String associatedplayidentifiers) {
        this.associatedplayidentifiers = associatedplayidentifiers;
    }

    public String getAssociatedplayidentifiers() {
        return associatedplayidentifiers;
    }

    public void setPasstypeidentifier(String passtypeidentifier) {
        this.passtypeidentifier = passtypeidentifier;
    }

    public String getPasstypeidentifier() {
        return passtypeidentifier;
    }

    public void setTeamidentifier(String teamidentifier) {
        this.teamidentifier = teamidentifier;
    }

    public String getTeamidentifier() {
        return teamidentifier;
    }

    public void setFormatversion(String formatversion) {
        this.formatversion = formatversion;
    }

    public String getFormatversion() {
        return formatversion;
    }

    public void setAuthenticationtoken(String authenticationtoken) {
        this.authenticationtoken = authenticationtoken;
    }

    public String getAuthenticationtoken() {
        return this.authenticationtoken;
    }

    public boolean getIs_multi_lang() {
        return is_multi_lang;
    }

    public void setIs_multi_lang(boolean is_multi_lang) {
        this.is_multi_lang = is_multi_lang;
    }

    public void setIs_auto_update(boolean is_auto_update) {
        this.is_auto_update = is_auto_update;
    }

    public boolean getIs_auto_update() {
        return is_auto_update;
    }

    public void setIs_allow_notification(boolean is_allow_notification) {
        this.is_allow_notification = is_allow_notification;
    }

    public boolean getIs_allow_notification() {
        return is_allow_notification;
    }

    public void setIs_suggest_lock_screen(boolean is_suggest_lock_screen) {
        this.is_suggest_lock_screen = is_suggest_lock_screen;
    }

    public boolean getIs_suggest_lock_screen() {
        return is_suggest_lock_screen;
    }


    public void setPath_file(String path_file) {
        this.path_file = path_file;
    }

    public void setTransitType(String transitType) {
        this.transitType = transitType;
    }

    public String getTransitType() {
        return transitType;
    }

    public String getPath_file() {
        return path_file;
    }

    public void setVoided(boolean voided) {
        this.voided = voided;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean getVoided() {
        return voided;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setWebServiceURL(String webServiceURL) {
        this.webServiceURL = webServiceURL;
    }

    public String getWebServiceURL() {
        return webServiceURL;
    }

    public String getHeadeerFields() {
        return headeerFields;
    }

    public String getAUXFields() {
        return AUXFields;
    }

    public String getPrimaryFields() {
        return primaryFields;
    }

    public String getSecondaryFields() {
        return secondaryFields;
    }

    public String getBackFields() {
        return backFields;
    }

    public String getBeaconFields() {
        return BeaconFields;
    }

    public String getLocationFields() {
        return locationFields;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setSharingProhibited(boolean sharingProhibited) {
        this.sharingProhibited = sharingProhibited;
    }

    /**
     * This flag getter uses the is prefix, while the other flag getters are named getIs_... or
     * getVoided.
     */
    public boolean isSharingProhibited() {
        return sharingProhibited;
    }

    /**
     * Returns the stored array itself, and setPass_img keeps the caller's array reference. Changes
     * made to that array by either side show up in this pass.
     */
    public byte[] getPass_img() {
        return pass_img;
    }

    public void setPass_img(byte[] pass_img) {
        this.pass_img = pass_img;
    }

    /**
     * Returns 0 because no field is a file descriptor, so the CONTENTS_FILE_DESCRIPTOR flag is
     * never needed.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flattens the pass in the order the Parcel constructor reads it. Booleans become the bytes 1
     * or 0, the flags argument i is not consulted, and pass_img is not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pass_id);
        parcel.writeString(serialnumber);
        parcel.writeString(passtype);
        parcel.writeString(createdDate);
        parcel.writeString(updatedDate);
        parcel.writeString(categoryId);
        parcel.writeString(organizationname);
        parcel.writeString(groupingidentifier);
        parcel.writeString(description);
        parcel.writeInt(foregroundcolor);
        parcel.writeInt(backgroundcolor);
        parcel.writeInt(labelcolor);
        parcel.writeString(logoText);
        parcel.writeString(associatedplayidentifiers);
        parcel.writeString(passtypeidentifier);
        parcel.writeString(teamidentifier);
        parcel.writeString(formatversion);
        parcel.writeString(authenticationtoken);
        parcel.writeByte((byte) (is_multi_lang ? 1 : 0));
        parcel.writeByte((byte) (is_auto_update ? 1 : 0));
        parcel.writeByte((byte) (is_allow_notification ? 1 : 0));
        parcel.writeByte((byte) (is_suggest_lock_screen ? 1 : 0));
        parcel.writeString(transitType);
        parcel.writeString(path_file);
        parcel.writeByte((byte) (voided ? 1 : 0));
        parcel.writeString(expirationDate);
        parcel.writeString(webServiceURL);
        parcel.writeByte((byte) (sharingProhibited ? 1 : 0));
        // Field groups, beacons, locations and barcode go last. A field appended after barcode
        // here must also be read after barcode in the Parcel constructor.
        parcel.writeString(headeerFields);
        parcel.writeString(AUXFields);
        parcel.writeString(primaryFields);
        parcel.writeString(secondaryFields);
        parcel.writeString(backFields);
        parcel.writeString(BeaconFields);
        parcel.writeString(locationFields);
        parcel.writeString(barcode);
    }
}

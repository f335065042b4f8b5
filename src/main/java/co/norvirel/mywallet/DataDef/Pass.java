/*
 * Declares what a stored pass exposes and accepts. It holds string constants for pass types and
 * image names, and a TransitType enum that maps each constant to a key string. It pairs getters
 * and setters for identity, web-service and auth data, colours, barcode, five field groups, a
 * location list, validity, time added and storage path. Image lookup goes through getBitmap with
 * an identifier string. Being Serializable, implementations can be stored or passed whole, which
 * is why the value types it uses (Barcode, PassFieldList, LocationFieldList) also implement or
 * extend serializable types.
 */
package co.norvirel.mywallet.DataDef;

import android.graphics.Bitmap;

import co.norvirel.mywallet.Core.LocationFieldList;

import java.io.Serializable;
import java.util.Date;

public interface Pass extends Serializable {
    // Pass types
    String BOARDING = "boardingPass";
    String EVENT_TICKET = "eventTicket";
    String COUPON = "coupon";
    String STORE_CARD = "storeCard";
    String GENERIC = "generic";

    /// Image location identifiers
    String THUMBNAIL = "thumbnail";
    String LOGO = "logo";
    String STRIP = "strip";
    String ICON = "icon";
    /**
     * Unlike the four names above it, this constant is a file extension, not an image identifier.
     */
    String IMG_TYPE = ".png";


    /**
     * Each constant carries a key string, returned by getKey, and NA carries "NONE". valueOf works
     * on constant names such as "AIR", not on keys, so looking up a constant by key means
     * comparing getKey values.
     */
    public enum TransitType {
        AIR("PKTransitTypeAir"), BOAT("PKTransitTypeBoat"), BUS(
                "PKTransitTypeBus"), GENERIC("PKTransitTypeGeneric"), TRAIN(
                "PKTransitTypeTrain"), NA("NONE");
        private final String key;

        TransitType(String key) {
            this.key = key;
        }

        public String getKey() {
            return this.key;
        }


    }


    String getDescription();

    String getId();

    boolean getAutoUpdateEnabled();

    boolean getRegistrationStatus();

    String getLogoText();

    Date getTimeAdded();

    String getOrganization();

    int getFormatVersion();

    /**
     * The five field groups (primary, secondary, auxiliary, header, back) share the PassFieldList
     * type, so they are set and read separately through their own accessors.
     */
    PassFieldList getAuxFields();

    void setFormatVersion(int formatVersion);

    void setAutoUpdateEnabled(boolean autoUpdateEnabled);

    void setWebServiceUrl(String webServiceUrl);

    void setRegistrationStatus(boolean registrationStatus);

    void setAssociatedApps(String associatedApps);

    void setAuthToken(String authToken);

    void setDescription(String description);

    void setId(String id);

    void setOrganization(String organization);

    void setLogoText(String logoText);

    void setBarCode(Barcode barCode);

    void setForegroundColor(int foregroundColor);

    void setLabelColor(int labelColor);

    void setBackgroundColor(int backgroundColor);

    void setSerialNum(String serialNum);

    int getBackgroundColor();

    int getForegroundColor();

    int getLabelColor();

    String getSerialNum();

    Barcode getBarCode();

    void setType(String type);

    void setTransitType(TransitType transitType);

    void setTeamId(String teamId);

    String getWebServiceUrl();

    String getType();

    TransitType getTransitType();

    String getTeamId();

    void setPassTypeId(String passTypeId);

    void setPrimaryFields(PassFieldList primaryFields);

    void setSecondaryFields(PassFieldList secondaryFields);

    void setAuxFields(PassFieldList auxFields);

    void setHeaderFields(PassFieldList headerFields);

    void setBackFields(PassFieldList backFields);

    PassFieldList getPrimaryFields();

    PassFieldList getSecondaryFields();

    PassFieldList getHeaderFields();

    PassFieldList getBackFields();

    String getAuthToken();

    String getPassTypeId();

    /**
     * isValid reads the flag written by setValidity, not a check computed from the other
     * properties.
     */
    boolean isValid();

    Bitmap getBitmap(String identifier);

    void setValidity(boolean validity);

    void setTimeAdded(Date timeAdded);

    void setPath(String path);

    String getPath();

    void setLocation(LocationFieldList location);

    LocationFieldList getLocation();


}

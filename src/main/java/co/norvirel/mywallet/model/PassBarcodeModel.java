/*
 * Mutable, Parcelable description of one pass barcode: a numeric fields_id, the format, message
 * encoding, alternate text, message and value strings, and a barcodePath name. writeToParcel and
 * the Parcel constructor carry every field except barcodePath in one fixed order, and CREATOR
 * rebuilds instances through that constructor.
 */
package co.norvirel.mywallet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PassBarcodeModel implements Parcelable {
    private int fields_id;
        /*
        QR codes (PKBarcodeFormatQR)
        PDF417 (PKBarcodeFormatPDF417)
        Aztec (PKBarcodeFormatAztec)
        Code 128 (PKBarcodeFormatCode128)
        */
    private String format;

    private String messageEncoding;
    private String altText;
    private String message;
    private String value;
    /**
     * Name of the barcode image written beside the pass files. Not stored in the database nor
     * parcelled.
     */
    private String barcodePath;

    public void setFields_id(int fields_id) {
        this.fields_id = fields_id;
    }

    /**
     * PassHelper.getBarcodeFormat matches these exact strings, such as "PKBarcodeFormatQR"; any
     * other value, including a different letter case, yields no barcode there.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public void setMessageEncoding(String messageEncoding) {
        this.messageEncoding = messageEncoding;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setBarcodePath(String barcodePath) {
        this.barcodePath = barcodePath;
    }

    public int getFields_id() {
        return fields_id;
    }

    public String getFormat() {
        return format;
    }

    public String getMessageEncoding() {
        return messageEncoding;
    }

    public String getAltText() {
        return altText;
    }

    public String getMessage() {
        return message;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(fields_id);
        parcel.writeString(format);
        parcel.writeString(messageEncoding);
        parcel.writeString(altText);
        parcel.writeString(message);
        parcel.writeString(value);
    }

    public static final Creator<PassBarcodeModel> CREATOR = new Creator<PassBarcodeModel>() {
        @Override
        public PassBarcodeModel createFromParcel(Parcel in) {
            return new PassBarcodeModel(in);
        }

        @Override
        public PassBarcodeModel[] newArray(int size) {
            return new PassBarcodeModel[size];
        }
    };

    /**
     * barcodePath is not read here, so an unparcelled copy has it null.
     */
    protected PassBarcodeModel(Parcel in) {
        fields_id = in.readInt();
        format = in.readString();
        messageEncoding = in.readString();
        altText = in.readString();
        message = in.readString();
        value = in.readString();
    }

    /**
     * Leaves fields_id at 0 and every string null until the setters run.
     */
    public PassBarcodeModel() {
    }
}

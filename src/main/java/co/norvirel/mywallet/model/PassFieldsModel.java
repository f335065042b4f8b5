/*
 * Holds one pass field entry: an int id plus label, value, key, text alignment and change message
 * strings. It is filled through the no-argument constructor and setters and read back through
 * getters.
 */
package co.norvirel.mywallet.model;

import android.os.Parcel;

public class PassFieldsModel {

    private int fields_id;
    private String label;
    private String value;
    private String key;
    private String textAlignment;
    private String changeMessage;

    public PassFieldsModel() {
    }

    /**
     * Builds an instance from a Parcel by reading the int id first, then five strings in the order
     * label, value, key, text alignment, change message. Whatever wrote that Parcel has to have
     * used the same order, or values land in the wrong fields.
     */
    protected PassFieldsModel(Parcel in) {
        fields_id = in.readInt();
        label = in.readString();
        value = in.readString();
        key = in.readString();
        textAlignment = in.readString();
        changeMessage = in.readString();
    }

    public void setFields_id(int fields_id) {
        this.fields_id = fields_id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public int getFields_id() {
        return fields_id;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public void setChangeMessage(String changeMessage) {
        this.changeMessage = changeMessage;
    }

    public String getChangeMessage() {
        return changeMessage;
    }
}

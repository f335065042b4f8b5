/*
 * Reads one pass field from a JSON object into public strings and a text alignment.
 * attributedValue is preferred over value, any missing key becomes an empty string, and an unknown
 * or missing textAlignment falls back to natural alignment.
 */
package co.norvirel.mywallet.DataDef;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class PassField implements Serializable {
    public String key, label, value,     changeMessage;

    public TextAlignment alignment;

    public PassField(JSONObject json) {
        this.key = readJsonKey(json, "key");
        this.label = readJsonKey(json, "label");

        this.value = readJsonKey(json, "attributedValue");

        // Uses the plain value when attributedValue is absent or empty. For example,
        // {"value":"12"} yields "12".
        if (this.value.equals(""))
            this.value = readJsonKey(json, "value");


        this.changeMessage = readJsonKey(json, "changeMessage");

        try {
            // The name must match a constant exactly, such as "PKTextAlignmentCenter". A missing
            // key gives "", which also throws IllegalArgumentException and so selects natural
            // alignment.
            this.alignment = TextAlignment.valueOf(readJsonKey(json, "textAlignment"));
        } catch (IllegalArgumentException ignored) {
            this.alignment = TextAlignment.PKTextAlignmentNatural;
        }
    }


    private static String readJsonKey(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getString(key);


            } catch (JSONException ignored) {

            }
        }
        return "";
    }


}

/*
 * Produces one notification text for a changed pass. getNotification parses the header, primary,
 * auxiliary, secondary, back and barcode fields, each held as a JSON array string, and collects
 * the entries that carry a non-empty changeMessage. With exactly one such entry containing "%@",
 * that placeholder is filled with the entry's value. One entry without "%@", or more than one
 * entry, gives a fixed text chosen by pass type. With no entries, onNotificationFail is called.
 */
package co.norvirel.mywallet.Presenter;

import co.norvirel.mywallet.model.PassModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationPresenter {

    private OnNotificationCallback onNotificationCallback;

    public GetNotificationPresenter(OnNotificationCallback onNotificationCallback) {
        this.onNotificationCallback = onNotificationCallback;
    }

    public interface OnNotificationCallback
    {
        void onNotificationSuccess(String message);
        void onNotificationFail();
    }

    /**
     * Pairs a field's changeMessage template with that field's current value.
     */
    private class MessageModel {
        private String mssage;
        private String value;

        public MessageModel(String mssage, String value) {
            this.mssage = mssage;
            this.value = value;
        }

        public void setMssage(String mssage) {
            this.mssage = mssage;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getMssage() {
            return mssage;
        }

        public String getValue() {
            return value;
        }
    }

    public void getNotification(PassModel passModel) {
        // get changeMessage of headeerFields
        ArrayList<MessageModel> messageModels = new ArrayList<>();

        // Each getMessage call appends to and returns the same list, so entries accumulate across
        // the field groups in this order.
        messageModels = getMessage(passModel.getHeadeerFields(), messageModels);

        // get changeMessage of primaryFields
        messageModels = getMessage(passModel.getPrimaryFields(), messageModels);

        // get changeMessage of AUXFields
        messageModels = getMessage(passModel.getAUXFields(), messageModels);

        // get changeMessage of secondaryFields
        messageModels = getMessage(passModel.getSecondaryFields(), messageModels);

        // get changeMessage of backFields
        messageModels = getMessage(passModel.getBackFields(), messageModels);

        // get changeMessage of barcode
        messageModels = getMessage(passModel.getBarcode(), messageModels);

        // Always true here, because getMessage returns the list it was given and that list starts
        // non-null.
        if (messageModels != null) {
            if (messageModels.size() > 1) {
                onNotificationCallback.onNotificationSuccess(replacePassType(passModel.getPasstype()));
            } else if (messageModels.size() == 1) {
                if (messageModels.get(0).getMssage().contains("%@")) {
                    String messages = messageModels.get(0).getMssage();
                    // replace substitutes every "%@". For example, changeMessage "Gate now %@"
                    // with value "B12" gives "Gate now B12"; a missing value becomes "".
                    messages = messages.replace("%@", messageModels.get(0).getValue());

                    onNotificationCallback.onNotificationSuccess(messages);
                }
                else {
                    onNotificationCallback.onNotificationSuccess(replacePassType(passModel.getPasstype()));
                }
            }
            else {
                onNotificationCallback.onNotificationFail();
            }
        }

    }

    /**
     * A string that does not parse as a JSON array, or an element that is not an object, throws a
     * JSONException that is swallowed. Entries added before the failure stay in the list, and the
     * group simply adds nothing more.
     */
    private ArrayList<MessageModel> getMessage(String messages, ArrayList<MessageModel> messageModels) {
        try {
            JSONArray array = new JSONArray(messages);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jObject = array.getJSONObject(i);
                String value = readJsonKey(jObject, "value");
                String changeMessage = readJsonKey(jObject, "changeMessage");

                if (!changeMessage.equals("")) {
                    messageModels.add(new MessageModel(changeMessage, value));
                }
            }
        } catch (JSONException e) {

        }

        return messageModels;
    }

    /**
     * Returns "" when the key is absent or cannot be read as a string, so callers can test for
     * emptiness instead of catching.
     */
    private static String readJsonKey(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Matches the pass type strings exactly; any other value, including different capitalisation,
     * falls through to the generic text.
     */
    private String replacePassType(String passtype) {
        String message = "";
        if (passtype.equals("eventTicket")) {
            message = "EventTicket Pass Changed";
        } else if (passtype.equals("coupon")) {
            message = "Coupon Pass Changed";
        } else if (passtype.equals("boardingPass")) {
            message = "Boarding Pass Changed";
        } else if (passtype.equals("storeCard")) {
            message = "Store Card Changed";
        } else {
            message = "Generic Pass Changed";
        }

        return message;
    }
}

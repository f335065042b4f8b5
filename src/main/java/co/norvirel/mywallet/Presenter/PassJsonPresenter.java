/*
 * Reads pass.json from an unpacked pass directory and turns it into a PassModel for the
 * OnPassJsonCallback given at construction. onParseJson first notes whether the directory has
 * subdirectories and reads the whole file into a string. It then picks the pass style from the
 * first matching top-level key and copies top-level and style-level values into the model through
 * readJsonKey and optString. On success it calls onPassJsonSuccess; a missing file, a read error
 * or JSON that fails to parse or lacks the style object ends in onPassJsonFail instead.
 */
package co.norvirel.mywallet.Presenter;

import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.config.Constant;
import co.norvirel.mywallet.helper.ColorHelper;
import co.norvirel.mywallet.model.PassModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassJsonPresenter {

    private static final String TAG = PassJsonPresenter.class.getName();

    /**
     * Both the success and the failure paths call it without a null check.
     */
    private OnPassJsonCallback onPassJsonCallback;

    public PassJsonPresenter(OnPassJsonCallback onPassJsonCallback) {
        this.onPassJsonCallback = onPassJsonCallback;
    }

    /**
     * Runs synchronously on the calling thread; the pass id, dates, category and three flags go
     * into the model unchanged, and every other value comes from the file.
     */
    public void onParseJson(String path,
                            String pass_id,
                            String createdDate,
                            String updatedDate,
                            String categoryId,
                            boolean is_auto_update,
                            boolean is_allow_notification,
                            boolean is_suggest_lock_screen) {

        File file1;

        try {

            // Set when path holds any subdirectory; plain files do not count.
            boolean is_multi_lang = false;

            File file = new File(path);
            // path must be an existing directory; listFiles returns null otherwise, and reading
            // pass.json below then fails.
            File files[] = file.listFiles();

            for (File file2 : files == null ? new File[0] : files) {
                if (file2.isDirectory()) {
                    is_multi_lang = true;
                    break;
                }
            }

            file1 = new File(path, "pass.json");

            FileInputStream stream = new FileInputStream(file1);

            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

            StringBuilder jsonString = new StringBuilder();
            String line = "";
            // Each line gets a newline appended, which JSON parsing treats as whitespace.
            while ((line = reader.readLine()) != null) {
                jsonString.append(line).append("\n");
            }

            reader.close();
            stream.close();

            String json = jsonString.toString();
            MyLog.w(TAG, "JSON : " + file1);
            JSONObject jsonObject = new JSONObject(json);

            PassModel passModel = new PassModel();

            String passType = "generic";

            // Checked in this order, so a file with several style keys takes the first match; with
            // none it falls back to generic. If generic is also absent, getJSONObject throws and
            // the call ends in onPassJsonFail.
            if (jsonObject.has("eventTicket"))
                passType = "eventTicket";
            else if (jsonObject.has("coupon"))
                passType = "coupon";
            else if (jsonObject.has("boardingPass"))
                passType = "boardingPass";
            else if (jsonObject.has("storeCard"))
                passType = "storeCard";

            JSONObject passJsonObject = jsonObject.getJSONObject(passType);

            String logoText = readJsonKey(jsonObject, "logoText");

            // A colour key that is missing or unreadable keeps Constant.DEFAULT_COLOR; a present
            // value goes to ColorHelper.stringToRGB as written.
            String labelColor = Constant.DEFAULT_COLOR;
            if (!readJsonKey(jsonObject, "labelColor").equals("")) {
                labelColor = jsonObject.optString("labelColor");
            }

            String organizationName = readJsonKey(jsonObject, "organizationName");

            String foregroundColor = Constant.DEFAULT_COLOR;
            if (!readJsonKey(jsonObject, "foregroundColor").equals("")) {
                foregroundColor = jsonObject.optString("foregroundColor");
            }

            String backgroundColor = Constant.DEFAULT_COLOR;
            if (!readJsonKey(jsonObject, "backgroundColor").equals("")) {
                backgroundColor = jsonObject.optString("backgroundColor");
            }

            String associatedplayidentifier = "";
            if (!readJsonKey(jsonObject, "associatedPlayIdentifiers").equals("")) {
                // The array arrives as JSON text and is parsed again to take its first element.
                // Text that is not an array throws JSONException and fails the whole parse; an
                // empty array gives an empty string.
                JSONArray jsonArray = new JSONArray(jsonObject.optString("associatedPlayIdentifiers"));
                associatedplayidentifier = jsonArray.optString(0);
            }

            String beacons = "";
            // beacons and locations are kept as raw JSON text; an absent key leaves an empty
            // string.
            if (!readJsonKey(jsonObject, "beacons").equals("")) {
                beacons = jsonObject.optString("beacons");
            }

            String locations = "";
            if (!readJsonKey(jsonObject, "locations").equals("")) {
                locations = jsonObject.optString("locations");
            }

            String groupingIdentifier = readJsonKey(jsonObject, "groupingIdentifier");
            String pass_description = readJsonKey(jsonObject, "description");
            String passTypeIdentifier = readJsonKey(jsonObject, "passTypeIdentifier");
            String teamidentifier = readJsonKey(jsonObject, "teamIdentifier");
            String serialnumber = readJsonKey(jsonObject, "serialNumber");
            String authenticationtoken = readJsonKey(jsonObject, "authenticationToken");
            String formatversion = readJsonKey(jsonObject, "formatVersion");

            String webServiceURL = readJsonKey(jsonObject, "webServiceURL");
            // optBoolean gives false when the key is missing.
            boolean sharingProhibited = jsonObject.optBoolean("sharingProhibited");
            boolean voided = jsonObject.optBoolean("voided");
            String expirationDate = readJsonKey(jsonObject, "expirationDate");


            passModel.setPass_id(pass_id);
            passModel.setSerialnumber(serialnumber);
            passModel.setPasstype(passType);
            passModel.setCreatedDate(createdDate);
            passModel.setUpdatedDate(updatedDate);
            passModel.setCategoryId(categoryId);

            passModel.setOrganizationname(organizationName);
            passModel.setGroupingidentifier(groupingIdentifier);
            passModel.setDescription(pass_description);

            passModel.setForegroundcolor(ColorHelper.stringToRGB(foregroundColor));
            passModel.setBackgroundcolor(ColorHelper.stringToRGB(backgroundColor));
            passModel.setLabelcolor(ColorHelper.stringToRGB(labelColor));

            passModel.setLogoText(logoText);

            passModel.setAssociatedplayidentifiers(associatedplayidentifier);
            passModel.setBeaconFields(beacons);

            passModel.setPasstypeidentifier(passTypeIdentifier);
            passModel.setTeamidentifier(teamidentifier);
            passModel.setFormatversion(formatversion);
            passModel.setAuthenticationtoken(authenticationtoken);
            passModel.setIs_multi_lang(is_multi_lang);
            passModel.setIs_auto_update(is_auto_update);
            passModel.setIs_allow_notification(is_allow_notification);
            passModel.setIs_suggest_lock_screen(is_suggest_lock_screen);
            passModel.setPath_file(path);

            passModel.setVoided(voided);
            passModel.setExpirationDate(expirationDate);
            passModel.setWebServiceURL(webServiceURL);
            passModel.setSharingProhibited(sharingProhibited);

            passModel.setTransitType(readJsonKey(passJsonObject, "transitType"));

            // Field groups are stored as raw JSON text; optString gives an empty string for an
            // absent key.
            passModel.setHeadeerFields(passJsonObject.optString("headerFields"));

            passModel.setAUXFields(passJsonObject.optString("auxiliaryFields"));

            passModel.setPrimaryFields(passJsonObject.optString("primaryFields"));

            passModel.setSecondaryFields(passJsonObject.optString("secondaryFields"));

            passModel.setBackFields(passJsonObject.optString("backFields"));

            // The barcodes key takes precedence over barcode when both are present.
            if(readJsonKey(jsonObject, "barcodes").equals("")) {
                passModel.setBarcode(jsonObject.optString("barcode"));
            }else{
                passModel.setBarcode(jsonObject.optString("barcodes"));
            }

            passModel.setLocationFields(locations);

            onPassJsonCallback.onPassJsonSuccess(passModel);

        } catch (FileNotFoundException e) {
            e.fillInStackTrace();
            onPassJsonCallback.onPassJsonFail();
        } catch (IOException e) {
            e.printStackTrace();
            onPassJsonCallback.onPassJsonFail();
        } catch (JSONException e) {
            e.printStackTrace();
            onPassJsonCallback.onPassJsonFail();
        }
    }

    /**
     * Returns the value as text, or an empty string when the key is absent or getString throws;
     * callers treat the empty string as not set.
     */
    private static String readJsonKey(JSONObject object, String key) {

        if (object.has(key)) {
            try {
                return object.getString(key);
            } catch (JSONException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public interface OnPassJsonCallback {
        void onPassJsonSuccess(PassModel passModel);

        void onPassJsonFail();
    }
}

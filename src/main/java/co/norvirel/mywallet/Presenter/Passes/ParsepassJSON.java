/*
 * Reads pass.json from an already unpacked pass folder and turns it into a PassModel handed to a
 * callback. onParseJson checks the folder for subdirectories to flag multi-language content, then
 * reads pass.json into a string. It picks the pass style from the first style key found, copies
 * top-level and style-level values into the model, and merges in the caller's ids, dates and
 * settings. readJsonKey is a tolerant getter that yields an empty string for missing or unreadable
 * keys. File, I/O and JSON errors are reported through onParsepassJSONFail with the exception
 * message instead of being thrown.
 */
package co.norvirel.mywallet.Presenter.Passes;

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

public class ParsepassJSON {
    private final static String TAG = ParsepassJSON.class.getName();
    /**
     * Set once in the constructor and used for every result of onParseJson.
     */
    private ParsepassJSONCallback parsepassJSONCallback;

    public interface ParsepassJSONCallback{
        void onParsepassJSONSuccess(PassModel passModel);
        void onParsepassJSONFail(String message);
    }

    public ParsepassJSON(ParsepassJSONCallback parsepassJSONCallback) {
        this.parsepassJSONCallback = parsepassJSONCallback;
    }

    /**
     * Runs synchronously on the calling thread. path must be a folder holding pass.json. The other
     * arguments are not read from the file but copied straight into the model, so the caller
     * decides ids, dates, category and the three toggles.
     */
    public void onParseJson(String path, String pass_id, String createDate, String dateUpdate, String category_pass, boolean is_auto_update, boolean is_allow_notification, boolean is_suggest_lock_screen){
        String  passType;
        JSONObject pass, dataObject;
        try {
            File file = new File(path);
            File[] files = file.listFiles();
            // Subdirectories in the pass folder mark localized content
            boolean is_multi_lang = false;
            // One subdirectory is enough: a folder holding pass.json and a single language folder
            // gives true.
            for (File file1 : files) {
                if(file1.isDirectory()){
                    is_multi_lang = true;
                }
            }
//            pass.json
            File jsonFile = new File(path, "pass.json");
            // A missing pass.json throws FileNotFoundException here, which the first catch
            // reports.
            FileInputStream fis = new FileInputStream(jsonFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Line breaks are kept as they are in the file.
                sb.append(line).append("\n");
            }

            reader.close();
            fis.close();

            String json = sb.toString();
            MyLog.w(TAG,"JSON : " + jsonFile);

            // Malformed JSON throws JSONException here and ends the run through the last catch.
            pass = new JSONObject(json);

            // The checks run in a fixed order and the first key present wins, so a file with both
            // coupon and storeCard is treated as coupon; with none of the four, generic is
            // assumed.
            if (pass.has("eventTicket")) {
                passType = "eventTicket";
            } else if (pass.has("coupon")) {
                passType = "coupon";
            } else if (pass.has("boardingPass")) {
                passType = "boardingPass";
            } else if (pass.has("storeCard")) {
                passType = "storeCard";
            } else {
                passType = "generic";
            }

            // getJSONObject throws if the chosen key is missing or not an object, so a pass
            // without a style dictionary, including one lacking generic, fails the whole parse.
            dataObject = pass.getJSONObject(passType);
            String logoText              = readJsonKey(pass, "logoText");
            // Each color falls back to Constant.DEFAULT_COLOR when its key is absent or reads as
            // empty; the chosen string is converted by ColorHelper.stringToRGB when the model is
            // filled.
            String labelColor            = Constant.DEFAULT_COLOR;
            if(!readJsonKey(pass, "labelColor").equals("")){
                labelColor            = pass.optString("labelColor");
            }
            String organizationName      = readJsonKey(pass, "organizationName");
            String foregroundColor       = Constant.DEFAULT_COLOR;
            if(!readJsonKey(pass, "foregroundColor").equals("")){
                foregroundColor       = pass.optString("foregroundColor");
            }
            String backgroundColor       = Constant.DEFAULT_COLOR;
            if(!readJsonKey(pass, "backgroundColor").equals("")){
                backgroundColor       = pass.optString("backgroundColor");
            }
            String associatedPlayIdentifiers      = "";
            if(!readJsonKey(pass, "associatedPlayIdentifiers").equals("")){
                // The value is parsed as a JSON array and only its first element kept; an empty
                // array gives an empty string, and a string that is not an array throws
                // JSONException and fails the parse.
                associatedPlayIdentifiers = new JSONArray(pass.optString("associatedPlayIdentifiers")).optString(0);
            }
            String beacons      = "";
            if(!readJsonKey(pass, "beacons").equals("")){
                // beacons and locations keep the raw JSON text from optString without parsing, and
                // stay empty when readJsonKey returns an empty string.
                beacons = pass.optString("beacons");
            }
            String locations      = "";
            if(!readJsonKey(pass, "locations").equals("")){
                locations = pass.optString("locations");
            }
            String groupingIdentifier    = readJsonKey(pass, "groupingIdentifier");
            String description           = readJsonKey(pass, "description");
            String passTypeIdentifier    = readJsonKey(pass, "passTypeIdentifier");
            String teamIdentifier        = readJsonKey(pass, "teamIdentifier");
            String serialNumber          = readJsonKey(pass, "serialNumber");
            String authenticationToken   = readJsonKey(pass, "authenticationToken");
            String formatVersion         = readJsonKey(pass, "formatVersion");
            String webServiceURL         = readJsonKey(pass, "webServiceURL");
            // optBoolean gives false when the key is missing.
            boolean sharingProhibited    = pass.optBoolean("sharingProhibited");
            boolean voided               = pass.optBoolean("voided");

            // Stored as the raw string from the file; no date parsing happens here.
            String expirationDate        =  readJsonKey(pass, "expirationDate");
            PassModel newPass = new PassModel();
            newPass.setPass_id(pass_id);
            newPass.setSerialnumber(serialNumber);
            newPass.setPasstype(passType);
            newPass.setCreatedDate(createDate);
            newPass.setUpdatedDate(dateUpdate);
            newPass.setCategoryId(category_pass);
            newPass.setOrganizationname(organizationName);
            newPass.setGroupingidentifier(groupingIdentifier);
            newPass.setDescription(description);
            newPass.setForegroundcolor(ColorHelper.stringToRGB(foregroundColor));
            newPass.setBackgroundcolor(ColorHelper.stringToRGB(backgroundColor));
            newPass.setLabelcolor(ColorHelper.stringToRGB(labelColor));
            newPass.setLogoText(logoText);
            newPass.setAssociatedplayidentifiers(associatedPlayIdentifiers);
            newPass.setBeaconFields(beacons);
            newPass.setPasstypeidentifier(passTypeIdentifier);
            newPass.setTeamidentifier(teamIdentifier);
            newPass.setFormatversion(formatVersion);
            newPass.setAuthenticationtoken(authenticationToken);
            newPass.setIs_multi_lang(is_multi_lang);
            newPass.setIs_auto_update(is_auto_update);
            newPass.setIs_allow_notification(is_allow_notification);
            newPass.setIs_suggest_lock_screen(is_suggest_lock_screen);
            newPass.setPath_file(path);
            newPass.setVoided(voided);
            newPass.setExpirationDate(expirationDate);
            newPass.setWebServiceURL(webServiceURL);
            newPass.setSharingProhibited(sharingProhibited);

            // transitType is read from the style dictionary, not the top level, and is empty for
            // styles without one.
            String TransitType           = readJsonKey(dataObject, "transitType");

            newPass.setTransitType(TransitType);
            // Each field group is stored as the raw JSON text of its entry, or an empty string
            // when the style dictionary lacks it.
            newPass.setHeadeerFields(dataObject.optString("headerFields"));
            newPass.setAUXFields(dataObject.optString("auxiliaryFields"));
            newPass.setPrimaryFields(dataObject.optString("primaryFields"));
            newPass.setSecondaryFields(dataObject.optString("secondaryFields"));
            newPass.setBackFields(dataObject.optString("backFields"));

                    // barcodes is stored whenever readJsonKey returns something for it; otherwise
                    // the single barcode entry is stored, which optString turns into an empty
                    // string when absent.
                    if(readJsonKey(pass, "barcodes").equals("")){
                        newPass.setBarcode(pass.optString("barcode"));
                    }else {
                        newPass.setBarcode(pass.optString("barcodes"));
                    }

                    newPass.setLocationFields(locations);

            // Success is reported only after every field is set; nothing is written to disk or the
            // database here.
            parsepassJSONCallback.onParsepassJSONSuccess(newPass);

        } catch (FileNotFoundException e) {
            // FileNotFoundException has to be caught ahead of IOException because it is a
            // subclass; each branch passes the exception message to the failure callback.
            e.fillInStackTrace();
            parsepassJSONCallback.onParsepassJSONFail(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            parsepassJSONCallback.onParsepassJSONFail(e.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
            parsepassJSONCallback.onParsepassJSONFail(e.getMessage());
        }
    }

    /**
     * Returns the value as a string when the key exists and getString accepts it, and an empty
     * string both when the key is missing and when getString throws. Callers cannot tell these
     * cases apart and treat empty as not set.
     */
    private static String readJsonKey(JSONObject object,String key){
        if(object.has(key)){
            try {
                return object.getString(key);
            } catch (JSONException e) {
                return "";
            }
        }else {
            return "";
        }
    }
}

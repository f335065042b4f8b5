/*
 * Unpacks a pass archive into a folder and builds a PassModel from the pass.json it contains.
 * Callers need to run getPass before RegisterPass, because RegisterPass reads pass.json from the
 * same folder. getPass first checks that every archive entry resolves inside that folder, and only
 * then unzips. RegisterPass picks the pass type, applies default colours, and stores each field
 * group as raw JSON text. getNotificationPass later turns those stored groups into a single change
 * message.
 */
package co.norvirel.mywallet.Util;

import co.norvirel.mywallet.config.Constant;
import co.norvirel.mywallet.helper.ColorHelper;
import co.norvirel.mywallet.model.PassModel;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ParsePassUtil {
    private static final String TAG = ParsePassUtil.class.getName();
    private String file;
    private String folder;
    private String id;
    private String createDate;
    private String updateDate;

    /**
     * file is the archive path and folder is the extraction target. id, createDate and updateDate
     * are copied into the PassModel without change.
     */
    public ParsePassUtil(String file,String folder , String id , String createDate ,String updateDate){
        this.file = file;
        this.folder =  folder;
        this.id = id;
        this.createDate = createDate;
        this.updateDate = updateDate;
    }

    /**
     * Returns true only when the entry check passes and the unzip finishes without throwing. Every
     * failure is reported as false.
     */
    public boolean getPass(){
        try {
            return extractFile(file,folder);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }


    private boolean extractFile(String file,String folder){
        try{
            // The check runs before anything is written, so an archive that fails it leaves the
            // folder untouched.
            if (!entriesStayInFolder(file, folder)) {
                return false;
            }
            ZipArchive.unzip(file,folder,"");
            return  true;
        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }
    }

    /**
     * Resolves each entry name against the canonical folder path and returns false as soon as one
     * lands outside it. For folder /data/p, the entry "../x" resolves to /data/x and fails, while
     * "img/logo.png" resolves to /data/p/img/logo.png and passes.
     */
    private static boolean entriesStayInFolder(String file, String folder) throws IOException {
        String basePath = new File(folder).getCanonicalPath();
        // The trailing separator stops a sibling such as /data/p2/x from matching the folder
        // /data/p through a plain prefix test.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipFile zipFile = new ZipFile(file);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String entryPath = new File(basePath, entries.nextElement().getName()).getCanonicalPath();
                if (!entryPath.equals(basePath) && !entryPath.startsWith(prefix)) {
                    return false;
                }
            }
        } finally {
            // The zip file is closed in the finally block, so it is closed even when the loop
            // returns false early.
            zipFile.close();
        }
        return true;
    }

    /**
     * Reads folder/pass.json into a PassModel. A missing file, a read error or bad JSON each
     * return null, and no exception reaches the caller.
     */
    public PassModel RegisterPass(){
        try{
            File f = new File(folder , "pass.json");

            FileInputStream fin = new FileInputStream(f);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // Lines are joined back together with newlines, so the text handed to JSONObject keeps
            // its line structure.
            while((line = reader.readLine()) != null){
                sb.append(line).append("\n");
            }
            reader.close();
            fin.close();

            String result = sb.toString();

            MyLog.w(TAG, "JSON : " + f);
            JSONObject json = new JSONObject(result);
            String passstype = "";
            JSONObject passjson = null;

            // Type keys are tested in a fixed order and the first match wins, so a file with both
            // eventTicket and coupon counts as eventTicket. With none of them, the type falls back
            // to generic.
            if(json.has("eventTicket")){
                passstype = "eventTicket";
            }else if(json.has("coupon")){
                passstype = "coupon";
            }else if(json.has("boardingPass")){
                passstype = "boardingPass";
            }else if(json.has("storeCard")){
                passstype = "storeCard";
            }else{
                passstype = "generic";
            }

            // getJSONObject throws when the chosen key is missing, as in a pass with no generic
            // object, and the JSONException handler then returns null.
            passjson = json.getJSONObject(passstype);
            //------------------Read json-------------------------------
            String logoText = readJsonKey(json,"logoText");
            // Each colour starts at Constant.DEFAULT_COLOR and is replaced only when the key is
            // present and not empty. All three are then converted by ColorHelper.stringToRGB.
            String labelColor = Constant.DEFAULT_COLOR;

            if(!readJsonKey(json,"labelColor").equals("")){
                labelColor = json.optString("labelColor");
            }

            String organizationname = readJsonKey(json,"organizationName");
            String foregroundcolor = Constant.DEFAULT_COLOR;

            if(!readJsonKey(json,"foregroundColor").equals("")){
                foregroundcolor = json.optString("foregroundColor");
            }
            String backgroundcolor = Constant.DEFAULT_COLOR;

            if(!readJsonKey(json,"backgroundColor").equals("")){
                backgroundcolor = json.optString("backgroundColor");
             }
            String associatedplayidentifiers = "";

            // Only the first element of the identifiers array is kept, and an empty array gives
            // "".
            if(!readJsonKey(json,"associatedPlayIdentifiers").equals("")){
                JSONArray jsonArray = new JSONArray(json.getString("associatedPlayIdentifiers"));

                associatedplayidentifiers = jsonArray.optString(0);
            }
            String groupingIdentifier = readJsonKey(json,"groupingIdentifier");
            String description = readJsonKey(json,"description");

            String passTypeIdentifier = readJsonKey(json,"passTypeIdentifier");



            String teamIdentifier = readJsonKey(json,"teamIdentifier");

            String serialNumber = readJsonKey(json,"serialNumber");
            String authenticationToken = readJsonKey(json,"authenticationToken");
            String formatVersion = readJsonKey(json,"formatVersion");

            String webServiceURL = readJsonKey(json,"webServiceURL");

            // optBoolean gives false when the key is absent, so a missing flag means not
            // prohibited and not voided.
            boolean sharingProhibited = json.optBoolean("sharingProhibited");

            boolean voided = json.optBoolean("voided");
            String expirationDate = readJsonKey(json,"expirationDate");

            PassModel passModel = new PassModel();
            passModel.setPass_id(id);
            passModel.setSerialnumber(serialNumber);
            passModel.setPasstype(passstype);
            passModel.setCreatedDate(createDate);
            passModel.setUpdatedDate(updateDate);
            passModel.setOrganizationname(organizationname);
            passModel.setGroupingidentifier(groupingIdentifier);
            passModel.setDescription(description);

            passModel.setForegroundcolor(ColorHelper.stringToRGB(foregroundcolor));
            passModel.setBackgroundcolor(ColorHelper.stringToRGB(backgroundcolor));

            passModel.setLabelcolor(ColorHelper.stringToRGB(labelColor));
            passModel.setLogoText(logoText);

            passModel.setAssociatedplayidentifiers(associatedplayidentifiers);

            passModel.setPasstypeidentifier(passTypeIdentifier);
            passModel.setTeamidentifier(teamIdentifier);
            passModel.setFormatversion(formatVersion);
            passModel.setAuthenticationtoken(authenticationToken);
            // Every pass registered here starts with auto update and the lock-screen suggestion
            // switched on.
            passModel.setIs_auto_update(true);
            passModel.setIs_suggest_lock_screen(true);

            // The extraction folder is stored as the pass's file path.
            passModel.setPath_file(folder);
            passModel.setVoided(voided);
            passModel.setExpirationDate(expirationDate);
            passModel.setWebServiceURL(webServiceURL);
            passModel.setSharingProhibited(sharingProhibited);

            // transitType is read from the type-specific object, not from the top level.
            String transtypeString = readJsonKey(passjson,"transitType");
            passModel.setTransitType(transtypeString);

            // Field groups are stored as raw JSON text, and optString leaves "" when a group is
            // missing. Barcode is taken from the top-level object.
            passModel.setHeadeerFields(passjson.optString("headerFields"));
            passModel.setAUXFields(passjson.optString("auxiliaryFields"));
            passModel.setPrimaryFields(passjson.optString("primaryFields"));
            passModel.setSecondaryFields(passjson.optString("secondaryFields"));
            passModel.setBackFields(passjson.optString("backFields"));
            passModel.setBarcode(json.optString("barcode"));
            passModel.setLocationFields(passjson.optString("locationFields"));
            passModel.setBeaconFields(passjson.optString("beacons"));

            return passModel;
        }catch (FileNotFoundException e){
            e.fillInStackTrace();
            return  null;
        }
        catch (IOException e2){
            e2.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Gathers every field that carries a changeMessage, taking groups in the order header,
     * primary, auxiliary, secondary, back, then barcode. A single message holding "%@" gets that
     * field's value put in its place, so "Gate changed to %@" with value "B12" becomes "Gate
     * changed to B12". Two or more messages, or one without "%@", give a per-type text such as
     * "Coupon Pass Changed". No messages gives "".
     */
    public String getNotificationPass(PassModel passModel){
        ArrayList<MessageModel> listMessage = new ArrayList<>();
        listMessage = getMessage(passModel.getHeadeerFields(),listMessage);
        listMessage = getMessage(passModel.getPrimaryFields(),listMessage);
        listMessage = getMessage(passModel.getAUXFields(),listMessage);
        listMessage = getMessage(passModel.getSecondaryFields(),listMessage);
        listMessage = getMessage(passModel.getBackFields(),listMessage);
        listMessage = getMessage(passModel.getBarcode(),listMessage);

        if (listMessage != null) {
            if (listMessage.size() > 1) {
                return replacePassType(passModel.getPasstype());
            } else if (listMessage.size() == 1) {
                if (listMessage.get(0).getMssage().contains("%@")) {
                    return listMessage.get(0).getMssage().replace("%@", listMessage.get(0).getValue());
                } else {
                    return replacePassType(passModel.getPasstype());
                }
            }
        }
        return "";
    }

    /**
     * Adds a MessageModel for each array element that has a non-empty changeMessage and returns
     * the same list it was given. Text that is not a JSON array, such as "" for a missing group,
     * throws inside the try and leaves the list unchanged. An element that is not an object stops
     * the loop, but entries already added are kept.
     */
    private ArrayList<MessageModel> getMessage(String FieldsPass , ArrayList<MessageModel> listMessageModel){

        try {
            JSONArray jsonArray = new JSONArray(FieldsPass);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String value = readJsonKey(object,"value");
                String changeMessage = readJsonKey(object, "changeMessage");
                if (!changeMessage.equals("")) {
                    listMessageModel.add(new MessageModel(changeMessage, value));
                }

            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        return listMessageModel;
    }

    /**
     * Returns "" both when the key is missing and when getString throws, so callers test for ""
     * instead of null.
     */
    private static String readJsonKey(JSONObject json , String key){
        if(json.has(key)){
            try{
                return json.getString(key);
            }catch (JSONException e){
                return "";
            }
        }else return "";
    }
    /**
     * Classifies text by its first JSON value and returns "JSONObject", "JSONArray", or "" for any
     * other value or a parse error.
     */
    private String CheckJSON(String stringJson){
        try {
            Object json = new JSONTokener(stringJson).nextValue();
            if (json instanceof JSONObject)
                return "JSONObject";
            else if (json instanceof JSONArray)
                return "JSONArray";
            else return "";
        } catch (JSONException e) {
            e.printStackTrace();
           return "";
        }
    }
    /**
     * Matches the type names set in RegisterPass, and any other value falls through to the generic
     * text.
     */
    private String replacePassType(String type){
        if(type.equals("eventTicket")){
            return   "EventTicket Pass Changed";
        }else if(type.equals("coupon")){
            return "Coupon Pass Changed";
        }else if(type.equals("boardingPass")){
            return "Boarding Pass Changed";
        }else if(type.equals("storeCard")){
            return "Store Card Changed";
        }else{
            return "Generic Pass Changed";
        }
    }

    /**
     * Pairs a field's changeMessage template with the value that replaces "%@" in it.
     */
    private class MessageModel{
        private String mssage;
        private String value;
        public MessageModel(String message ,String values){
            this.mssage = message;
            this.value = values;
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

}

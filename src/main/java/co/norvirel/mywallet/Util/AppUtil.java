/*
 * Moves passes stored in the old "passes" folder under the app's internal files directory into one
 * new folder and one set of database rows per pass. For each old entry it builds an id from the
 * current time and the entry's index, copies the entry's files into a folder named by that id,
 * then parses the copied pass.json. It inserts the pass row through DatabasePassHelper before the
 * field, location, beacon and barcode rows, and renders barcode.png when a barcode matrix comes
 * back. readJsonKey supplies "" for absent keys, and setDataPassFieldsModel packs one field row.
 * The passDB field is set at the start of the migration, and the old folder is deleted after every
 * entry has been handled.
 */
package co.norvirel.mywallet.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import co.norvirel.mywallet.config.Constant;
import co.norvirel.mywallet.database.DatabasePassHelper;
import co.norvirel.mywallet.helper.ColorHelper;
import co.norvirel.mywallet.helper.PassHelper;
import co.norvirel.mywallet.model.PKPass;
import co.norvirel.mywallet.model.PassBarcodeModel;
import co.norvirel.mywallet.model.PassBeaconModel;
import co.norvirel.mywallet.model.PassCategory;
import co.norvirel.mywallet.model.PassFieldsModel;
import co.norvirel.mywallet.model.PassLocationModel;
import co.norvirel.mywallet.model.PassModel;

import com.google.zxing.common.BitMatrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {
    public static final String TAG = "co.norvirel.mywallet.Util.AppUtil";

    /**
     * Created at the start of getoldFile_to_save_newFile and used by every insert in it, so it
     * stays null until that method has run.
     */
    private DatabasePassHelper passDB;
    private PassCategory passCategory = new PassCategory("");
    /**
     * Nothing shown changes this, so every migrated pass row is stored with an empty category id.
     */
    private String categoryId = "";
    private PKPass pkPass = null;
    /**
     * Returns the fixed string "v1" on every call.
     */
    public static String getWebServiceVersion(){
        String version ="v1";
        return version;
    }

    /**
     * Returns the app's private files directory as an absolute path. Both the old "passes" folder
     * and the new per-pass folders live directly under it.
     */
    public static String getPassesDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }


    /**
     * Runs the whole migration in one call. Each old entry is processed in turn, and a failure
     * while reading one pass's JSON ends only that pass; the loop then moves on to the next entry.
     */
    public void getoldFile_to_save_newFile(Context context) {

        passDB = new DatabasePassHelper(context);

        // The legacy location is <files dir>/passes, and each child of it is treated as one pass.
        String path = getPassesDir(context) + "/passes";
        File passes_old_dir = new File(path);
        // If the folder is absent, or is a plain file, the method does nothing at all, including
        // no deletion.
        if (passes_old_dir.isDirectory()) {

            File[] files = passes_old_dir.listFiles();

            for (int i = 0; i < files.length; i++) {
                pkPass = null;
                String passes_id;

                Date currentTime = new Date();
                DateFormat df = new SimpleDateFormat("yyyyMMdd_hhmmss");

                // The id is the time formatted to the second followed by the loop index. For
                // example, index 12 appends "12" to the timestamp, which keeps entries handled in
                // the same second apart. The id names both the new folder, <files dir>/<id>/, and
                // the database rows.
                passes_id = df.format(currentTime) + String.valueOf(i);

                //member  path location picture
                String path_pass_location = context.getFilesDir().getPath() + "/" + passes_id + "/";

                MyLog.d(TAG, "old path : " + files[i].getAbsolutePath());

                try {
                    // The entry is opened through the content resolver with a file Uri, and its
                    // bytes are written to <new folder><id>.pkpass. An IOException here is only
                    // printed, and the file copy below still runs.
                    InputStream targetStream = context.getContentResolver().openInputStream(Uri.fromFile(files[i]));
                    // convert the input stream into a file
                    File passFile = whenConvertingToFile_thenCorrect(
                                                    targetStream,
                                                    path_pass_location,
                                                    passes_id);
                    MyLog.w(TAG, "Convert File : " + passFile.getAbsolutePath());
                }
                catch(IOException e) {
                    e.printStackTrace();
                }


                // Copies the children of the old entry one by one into the new folder. The new
                // folder is created on the first child, so an entry with no children leaves no
                // folder and no pass.json for the step below.
                File[] in_files = files[i].listFiles();// get all files from FOLDER
                for (int x = 0; x < in_files.length; x++) {
                    File file_Location = new File(path_pass_location);
                    // mkdir creates only the last level, which is enough because the files
                    // directory already exists. It returns false once the folder exists, and that
                    // result is ignored.
                    file_Location.mkdir();
                    File out_file = new File(file_Location, in_files[x].getName());

                    // images are re-encoded (one that does not decode is left out), everything else
                    // is copied as text
                    if (in_files[x].getName().contains(".png")) {
                        Bitmap bMap = BitmapFactory.decodeFile(in_files[x].getAbsolutePath());
                        // A file that BitmapFactory cannot decode returns null and is skipped, so
                        // it has no copy in the new folder.
                        if (bMap == null) continue;
                        OutputStream out_stream = null;
                        try {
                            out_stream = new FileOutputStream(out_file);
                            // PNG is lossless, and Android ignores the quality argument for it.
                            // The 100 has no effect on the output.
                            bMap.compress(Bitmap.CompressFormat.PNG, 100, out_stream);
                            out_stream.flush();
                            out_stream.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Anything that is not a PNG is read whole into a String through FileUtil
                        // and then written back as text.
                        FileUtil fileUtil = new FileUtil(in_files[x]);
                        String content = fileUtil.readFileAsString();

                        //save file to path you want
                        try {
                            out_file.createNewFile();
                            FileOutputStream outputStream = new FileOutputStream(out_file);
                            OutputStreamWriter out_myOutWriter = new OutputStreamWriter(outputStream);
                            out_myOutWriter.append(content);
                            out_myOutWriter.close();
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            MyLog.e("Exception", "File write failed: " + e.toString());
                        }
                    }
                }


                // Unlike the id, this uses a 24-hour clock. The same timestamp is stored as both
                // the created and the updated date of the pass.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String convertDateTime = dateFormat.format(new java.util.Date());


                // begin : get data from pass.json
                try {

                    // pass.json is read from the new copy, not the old folder. If the copy is
                    // missing, FileInputStream throws, and the catch at the end skips this pass
                    // before any row is inserted.
                    File fJson = new File(path_pass_location, "pass.json");

                    MyLog.w("RegisterActivity", fJson.getAbsolutePath());
                    FileInputStream str = new FileInputStream(fJson);
                    BufferedReader jsreader = new BufferedReader(new InputStreamReader(str));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    while ((line = jsreader.readLine()) != null) {
                        // Lines are joined again with "\n" so the parser sees the whole document
                        // as one string.
                        sb.append(line).append("\n");
                    }
                    jsreader.close();
                    str.close();

                    String s = sb.toString();
                    MyLog.d(TAG, "Json " + fJson);

                    // A malformed document throws JSONException here, which ends this pass in the
                    // final catch.
                    JSONObject jObject = new JSONObject(s);


                    // condition pass type
                    String type = "storeCard";
                    // The first key found wins, in this order: eventTicket, coupon, boardingPass,
                    // storeCard. A document that has both "coupon" and "storeCard" becomes
                    // "coupon". The type is "generic" only when none of the four keys exist.
                    if (jObject.has("eventTicket")){
                        type = "eventTicket";
                    }else if (jObject.has("coupon")){
                        type = "coupon";
                    }else if (jObject.has("boardingPass")){
                        type = "boardingPass";
                    }else if (jObject.has("storeCard")){
                        type = "storeCard";
                    }else{
                        type = "generic";
                    }


                    //note : logoText is optional
                    String logoText = "";
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either case keeps the default value.
                    if (!jObject.isNull("logoText")){
                        logoText = jObject.getString("logoText");
                    }
                    String labelColor = Constant.DEFAULT_COLOR;
                    if (!jObject.isNull("labelColor")){
                        labelColor = jObject.getString("labelColor");
                    }
                    // getString throws JSONException when the key is missing. organizationName and
                    // the five keys read with getString just below are therefore required; without
                    // any of them the catch at the end skips this pass and no row is inserted.
                    String organization = jObject.getString("organizationName");
                    String foreground = Constant.DEFAULT_COLOR;
                    if (!jObject.isNull("foregroundColor")){
                        foreground = jObject.getString("foregroundColor");
                    }
                    String background =Constant.DEFAULT_COLOR;
                    if (!jObject.isNull("backgroundColor")){
                        background = jObject.getString("backgroundColor");
                    }
                    String associated ="";
                    if (!jObject.isNull("associatedPlayIdentifiers")){
                        JSONArray json_associated = null;
                        // The value is taken back as text and parsed again as an array, so it must
                        // be a JSON array or its string form.
                        json_associated = new JSONArray(jObject.getString("associatedPlayIdentifiers"));
                        MyLog.w(TAG, "associatedPlayIdentifiers " + json_associated.getString(0));
                        // Only the first identifier is kept. An empty array makes getString(0)
                        // throw, which skips the pass before its row is inserted.
                        associated = json_associated.getString(0);
                    }


                    MyLog.w(TAG, "logoText : " + logoText);

                    // Optional keys read through readJsonKey become "" when absent instead of
                    // throwing.
                    String groupingIdentifier = readJsonKey(jObject, "groupingIdentifier");
                    String description = jObject.getString("description");
                    String passtypeidentifier = jObject.getString("passTypeIdentifier");
                    String teamidentifier = jObject.getString("teamIdentifier");
                    String serialnumber = jObject.getString("serialNumber");
                    // authenticationToken and webServiceURL are optional and are stored as "" when
                    // missing.
                    String authenticationtoken = readJsonKey(jObject, "authenticationToken");
                    String formatversion = jObject.getString("formatVersion");
                    String webServiceURL = readJsonKey(jObject, "webServiceURL");


                    PassModel pmodel1 = new PassModel();
                    // The pass row and every child row below share passes_id, which links them in
                    // the database.
                    pmodel1.setPass_id(passes_id);
                    pmodel1.setSerialnumber(serialnumber);
                    pmodel1.setPasstype(type);
                    pmodel1.setCategoryId(categoryId);
                    pmodel1.setOrganizationname(organization);
                    pmodel1.setGroupingidentifier(groupingIdentifier);
                    pmodel1.setDescription(description);
                    // Colors are stored after conversion by ColorHelper.stringToRGB. Keys that are
                    // absent fall back to Constant.DEFAULT_COLOR before the conversion.
                    pmodel1.setForegroundcolor(ColorHelper.stringToRGB(foreground));
                    pmodel1.setBackgroundcolor(ColorHelper.stringToRGB(background));
                    pmodel1.setLabelcolor(ColorHelper.stringToRGB(labelColor));
                    pmodel1.setLogoText(logoText);
                    pmodel1.setAssociatedplayidentifiers(associated);
                    pmodel1.setPasstypeidentifier(passtypeidentifier);
                    pmodel1.setTeamidentifier(teamidentifier);
                    pmodel1.setFormatversion(formatversion);
                    pmodel1.setAuthenticationtoken(authenticationtoken);
                    pmodel1.setCreatedDate(convertDateTime);
                    pmodel1.setUpdatedDate(convertDateTime);
                    // Every migrated pass starts with auto-update and the lock-screen suggestion
                    // turned on.
                    pmodel1.setIs_auto_update(true);
                    pmodel1.setIs_suggest_lock_screen(true);
                    // The stored path ends in "/", the new folder that holds the copied images and
                    // the generated barcode.png.
                    pmodel1.setPath_file(path_pass_location);
                    pmodel1.setWebServiceURL(webServiceURL);

                    // Field sections live in the object named by the chosen type. For "generic"
                    // that key must exist as an object, or this throws before InsertPass and no
                    // row is written.
                    JSONObject jsonObject = jObject.getJSONObject(type);
                    String transit = readJsonKey(jsonObject, "transitType");
                    pmodel1.setTransitType(transit);

                    // The pass row is inserted before any child row. If a later step throws, the
                    // pass row and any child rows already inserted stay in the database.
                    long flag1 = passDB.InsertPass(pmodel1);
                    MyLog.w(TAG, "Insert Data : 1 " + flag1);
                    // readJsonKey gives back the array as JSON text, or "" when the key is
                    // missing. The non-empty test only checks that the key is present before
                    // getJSONArray reads it as an array.
                    String headerFields = readJsonKey(jsonObject, "headerFields");
                    List<PassFieldsModel> listHeaderFields = new ArrayList<PassFieldsModel>();
                    if (!headerFields.equals("")) {
                        JSONArray json_array_headerFields = jsonObject.getJSONArray("headerFields");

                        if (json_array_headerFields.length() > 0) {
                            for (int index = 0; index < json_array_headerFields.length(); index++) {
                                JSONObject jsonobject_headerFields = json_array_headerFields.getJSONObject(index);
                                String label = readJsonKey(jsonobject_headerFields, "label");
                                String value = readJsonKey(jsonobject_headerFields, "value");
                                String key = readJsonKey(jsonobject_headerFields, "key");
                                String textAlignment = readJsonKey(jsonobject_headerFields, "textAlignment");
                                String changeMessage = readJsonKey(jsonobject_headerFields, "changeMessage");

                                // The element's position in the JSON array becomes fields_id. The
                                // first header field gets 0, the next 1, and so on.
                                PassFieldsModel ppModel = setDataPassFieldsModel(index, label, value, key, textAlignment, changeMessage);

                                // One row is inserted per header field, each keyed by passes_id.
                                // Each of the other field sections below follows the same pattern
                                // with its own insert method.
                                long flag2 = passDB.InsertPassHeader(passes_id, ppModel);
                                listHeaderFields.add(ppModel);

                                MyLog.w(TAG, "Insert Data 2 : " + index + " " + flag2);
                            }
                        }
                    }
                    pmodel1.setHeadeerFields(jsonObject.optString("headerFields"));


                    // Auxiliary fields
                    List<PassFieldsModel> listAuxFields = new ArrayList<PassFieldsModel>();
                    // Auxiliary fields use the same presence check, indexing and per-element
                    // insert as the header fields.
                    String auxFields = readJsonKey(jsonObject, "auxiliaryFields");
                    if (!auxFields.equals("")) {
                        JSONArray json_array_auxiliaryFields = jsonObject.getJSONArray("auxiliaryFields");

                        if (json_array_auxiliaryFields.length() > 0) {
                            for (int index = 0; index < json_array_auxiliaryFields.length(); index++) {
                                JSONObject jsonobject_auxiliaryFields = json_array_auxiliaryFields.getJSONObject(index);
                                String label = readJsonKey(jsonobject_auxiliaryFields, "label");
                                String value = readJsonKey(jsonobject_auxiliaryFields, "value");
                                String key = readJsonKey(jsonobject_auxiliaryFields, "key");
                                String textAlignment = readJsonKey(jsonobject_auxiliaryFields, "textAlignment");
                                String changeMessage = readJsonKey(jsonobject_auxiliaryFields, "changeMessage");

                                PassFieldsModel ppModel = setDataPassFieldsModel(index, label, value, key, textAlignment, changeMessage);

                                long flag3 = passDB.InsertPassAux(passes_id, ppModel);
                                listAuxFields.add(ppModel);

                                MyLog.w(TAG, "Insert Data : 3 " + index + " flag3 " + flag3 + " label " + label + " value " + value);

                            }
                        }
                    }
                    pmodel1.setAUXFields(jsonObject.optString("auxiliaryFields"));


                    //primaryFields
                    List<PassFieldsModel> listPrimaryFields = new ArrayList<PassFieldsModel>();
                    // Primary fields come from the type object, the same as the other field
                    // sections. Missing label, value or key entries are stored as "".
                    String primaryFeilds = readJsonKey(jsonObject, "primaryFields");
                    if (!primaryFeilds.equals("")) {
                        JSONArray jsonArrayprimary = jsonObject.getJSONArray("primaryFields");
                        if (jsonArrayprimary.length() > 0) {
                            for (int index = 0; index < jsonArrayprimary.length(); index++) {
                                JSONObject jsonobjectPrimary = jsonArrayprimary.getJSONObject(index);
                                String labelPrimary = readJsonKey(jsonobjectPrimary, "label");
                                String valuePrimary = readJsonKey(jsonobjectPrimary, "value");
                                String keyPrimary = readJsonKey(jsonobjectPrimary, "key");
                                String textAlignmentPrimary = readJsonKey(jsonobjectPrimary, "textAlignment");
                                String changeMessagePrimary = readJsonKey(jsonobjectPrimary, "changeMessage");
                                PassFieldsModel ppPrimaryModel = setDataPassFieldsModel(index, labelPrimary, valuePrimary, keyPrimary, textAlignmentPrimary, changeMessagePrimary);
                                long flag4 = passDB.InsertPassPrimary(passes_id, ppPrimaryModel);
                                listPrimaryFields.add(ppPrimaryModel);
                                MyLog.w(TAG, "Insert Data : 4 " + index + " flag4 " + flag4 + " label " + labelPrimary + " value " + valuePrimary);
                            }
                        }
                    }
                    pmodel1.setPrimaryFields(jsonObject.optString("primaryFields"));


                    // Secondary fields
                    List<PassFieldsModel> listSecondaryFields = new ArrayList<PassFieldsModel>();
                    // Secondary fields are read and inserted the same way, with fields_id taken
                    // from the array position.
                    String secondaryFields = readJsonKey(jsonObject, "secondaryFields");
                    if (!secondaryFields.equals("")) {
                        JSONArray json_array_secondaryFields = jsonObject.getJSONArray("secondaryFields");
                        if (json_array_secondaryFields.length() > 0) {
                            for (int index = 0; index < json_array_secondaryFields.length(); index++) {
                                JSONObject jsonobject_secondaryFields = json_array_secondaryFields.getJSONObject(index);
                                String label = readJsonKey(jsonobject_secondaryFields, "label");
                                String value = readJsonKey(jsonobject_secondaryFields, "value");
                                String key = readJsonKey(jsonobject_secondaryFields, "key");
                                String textAlignment = readJsonKey(jsonobject_secondaryFields, "textAlignment");
                                String changeMessage = readJsonKey(jsonobject_secondaryFields, "changeMessage");
                                PassFieldsModel ppModel = setDataPassFieldsModel(index, label, value, key, textAlignment, changeMessage);
                                long flag5 = passDB.InsertPassSecondary(passes_id, ppModel);
                                listSecondaryFields.add(ppModel);
                                MyLog.w(TAG, "Insert Data : 5 " + index + " " + flag5);
                            }
                        }
                    }
                    pmodel1.setSecondaryFields(jsonObject.optString("secondaryFields"));


                    //back field
                    List<PassFieldsModel> listbacKsecondaryFields = new ArrayList<PassFieldsModel>();
                    // Back fields are stored the same way, except that text alignment is not read
                    // from the JSON.
                    String backFields = readJsonKey(jsonObject, "backFields");

                    if (!backFields.equals("")) {
                        JSONArray json_array_backFields = jsonObject.getJSONArray("backFields");
                        if (json_array_backFields.length() > 0) {
                            for (int index = 0; index < json_array_backFields.length(); index++) {
                                JSONObject jsonobject_backFields = json_array_backFields.getJSONObject(index);
                                String label = readJsonKey(jsonobject_backFields, "label");
                                String value = readJsonKey(jsonobject_backFields, "value");
                                String key = readJsonKey(jsonobject_backFields, "key");
                                // Back fields always get an empty text alignment, whatever the
                                // JSON holds.
                                String textAlignment = "";
                                String changeMessage = readJsonKey(jsonobject_backFields, "changeMessage");
                                PassFieldsModel ppModel = setDataPassFieldsModel(index, label, value, key, textAlignment, changeMessage);
                                long flag6 = passDB.InsertPassBackFields(passes_id, ppModel);
                                listbacKsecondaryFields.add(ppModel);
                                MyLog.w(TAG, "Insert Data : 6 " + index + " " + flag6);
                            }
                        }
                    }
                    pmodel1.setBackFields(jsonObject.optString("backFields"));


                    //locationfield
                    List<PassLocationModel> listLocation_fields = new ArrayList<PassLocationModel>();
                    // Location fields are read from the type object, unlike beacons and barcode,
                    // which are read from the top level.
                    String locationFields = readJsonKey(jsonObject, "locationFields");
                    if (!locationFields.equals("")) {
                        JSONArray json_array_locationFields = jsonObject.getJSONArray("locationFields");
                        if (json_array_locationFields.length() > 0) {
                            for (int index = 0; index < json_array_locationFields.length(); index++) {
                                JSONObject jsonobject_locationFields = json_array_locationFields.getJSONObject(index);
                                String str_latitude = readJsonKey(jsonobject_locationFields, "latitude");
                                String str_longitude = readJsonKey(jsonobject_locationFields, "longitude");
                                // Entries missing either coordinate are skipped without a row. The
                                // rest of the array is still processed.
                                if (str_latitude.equals(""))
                                    continue;
                                if (str_longitude.equals(""))
                                    continue;
                                // A coordinate that is present but not numeric makes parseDouble
                                // throw NumberFormatException. That ends the whole pass in the
                                // final catch, after the pass row and the earlier field rows are
                                // already stored.
                                double latitude = Double.parseDouble(str_latitude);
                                double longitude = Double.parseDouble(str_longitude);
                                String altitude = readJsonKey(jsonobject_locationFields, "altitude");
                                // When the altitude key is absent, Constant.DEFAULT_ALTITUDE is
                                // used.
                                double double_altitude = Constant.DEFAULT_ALTITUDE;

                                if (!altitude.equals("")) {
                                    // The altitude is read through getDouble, which also accepts a
                                    // numeric string. A non-numeric value throws and ends the
                                    // pass.
                                    double_altitude = jsonobject_locationFields.getDouble("altitude");
                                }

                                // getString makes "location_relevant_text" required for every kept
                                // location, and a missing key ends the pass here.
                                String location_relevant_text = jsonobject_locationFields.getString("location_relevant_text");
                                PassLocationModel locationfieldsModel = new PassLocationModel();
                                locationfieldsModel.setLocation_id(i);
                                locationfieldsModel.setLatitude(latitude);
                                locationfieldsModel.setLongitude(longitude);
                                locationfieldsModel.setAltitude(double_altitude);
                                locationfieldsModel.setLocation_relevant_text(location_relevant_text);
                                long flag = passDB.InsertPassLocationFields(passes_id, locationfieldsModel);
                                listLocation_fields.add(locationfieldsModel);
                                MyLog.w(TAG, "Insert locationFields : " + index + " " + flag);
                            }
                        }
                    }


                    //Beacon fields
                    List<PassBeaconModel> listBeacon_fields = new ArrayList<PassBeaconModel>();
                    // Beacons are read from the top-level object. An empty array simply runs the
                    // loop zero times.
                    String beaconFields = readJsonKey(jObject, "beacons");
                    if (!beaconFields.equals("")) {
                        JSONArray jsonArrayBeacon = jObject.getJSONArray("beacons");
                        for (int index = 0; index < jsonArrayBeacon.length(); index++) {
                            JSONObject jsonobjectBeacon = jsonArrayBeacon.getJSONObject(index);
                            String proximityUUID1 = readJsonKey(jsonobjectBeacon, "proximityUUID");
                            // major and minor are kept as strings, so a numeric JSON value is
                            // stored as its text.
                            String major = readJsonKey(jsonobjectBeacon, "major");
                            String minor = readJsonKey(jsonobjectBeacon, "minor");
                            String relevantText = readJsonKey(jsonobjectBeacon, "relevantText");
                            PassBeaconModel beaconfieldsModel = new PassBeaconModel();
                            beaconfieldsModel.setBeacon_id(i);
                            beaconfieldsModel.setProximityUUID(proximityUUID1);
                            beaconfieldsModel.setMajor(major);
                            beaconfieldsModel.setMinor(minor);
                            beaconfieldsModel.setRelevantText(relevantText);
                            listBeacon_fields.add(beaconfieldsModel);
                            long flag = passDB.InsertPassBeaconFields(passes_id, beaconfieldsModel);
                            MyLog.w(TAG, "Insert beaconFields : " + flag);
                        }
                    }


                    // Barcode fields
                    PassBarcodeModel passBarcodeModel = new PassBarcodeModel();
                    // The barcode is a single top-level object, and at most one barcode row is
                    // written per pass.
                    String barcodeFields = readJsonKey(jObject, "barcode");
                    if (!barcodeFields.equals("")) {
                        JSONObject jsonobject_locationFields = jObject.getJSONObject("barcode");
                        // fields_id is fixed at 0 because only one barcode is stored.
                        passBarcodeModel.setFields_id(0);
                        String format = readJsonKey(jsonobject_locationFields, "format");
                        passBarcodeModel.setFormat(format);
                        passBarcodeModel.setMessageEncoding(readJsonKey(jsonobject_locationFields, "messageEncoding"));
                        passBarcodeModel.setAltText(readJsonKey(jsonobject_locationFields, "altText"));
                        passBarcodeModel.setMessage(readJsonKey(jsonobject_locationFields, "message"));
                        passBarcodeModel.setValue(readJsonKey(jsonobject_locationFields, "value"));
                        long flag = passDB.InsertPassBarCode(passes_id, passBarcodeModel);
                        MyLog.w(TAG, "Insert barcode : 8 " + flag);
                        // The image is drawn only when the insert result is not negative.
                        if (flag > -1) {
                            // Every branch ends with the message text. With value empty, it takes
                            // message when non-empty and "" otherwise, which is message itself.
                            // With value set, it takes message as well.
                            String input_value = readJsonKey(jsonobject_locationFields, "value");
                            if (input_value.equals("")) {
                                if (!readJsonKey(jsonobject_locationFields, "message").equals("")) {
                                    input_value = readJsonKey(jsonobject_locationFields, "message");
                                } else {
                                    input_value = "";
                                }
                            } else {
                                input_value = readJsonKey(jsonobject_locationFields, "message");
                            }
                            // PassHelper picks the encoder from the pass's format string. When it
                            // returns null, no image is written and the row stays without a
                            // barcode.png.
                            BitMatrix matrix = PassHelper.getBarcodeFormat(context, readJsonKey(jsonobject_locationFields, "format"), input_value);

                            if (matrix != null) {
                                //width and height of the matrix which is equal to image that we are going to generate
                                int width = matrix.getWidth();
                                int height = matrix.getHeight();

                                // Each matrix module becomes one pixel. A 100×100 matrix gives a
                                // 100×100 bitmap filled by 10,000 setPixel calls. RGB_565 drops
                                // alpha, which only black and white pixels do not need.
                                final Bitmap customBarcode = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                                //now loop through the matrix bits and set the colors
                                for (int x = 0; x < width; x++) {
                                    for (int y = 0; y < height; y++) {
                                        // A set module is drawn black and an unset one white.
                                        customBarcode.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                                    }
                                }

                                // Written into the pass's new folder. It replaces any barcode.png
                                // that came over in the file copy.
                                File barcode = new File(path_pass_location, "barcode.png");
                                OutputStream out_stream = new FileOutputStream(barcode);
                                customBarcode.compress(Bitmap.CompressFormat.PNG, 100, out_stream);
                                out_stream.flush();
                                out_stream.close();
                            }
                        }
                    }
                    pmodel1.setBarcode(jObject.optString("barcode"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            MyLog.d("AppUtil",  "------------------------");
            MyLog.d("AppUtil", context.getFilesDir().getAbsolutePath());

            // Logs every entry now directly under the files directory, with its contents read as
            // text through FileUtil.
            File path_files = new File(context.getFilesDir().getAbsolutePath());
            File[] in_files = path_files.listFiles();// get all files from FOLDER
            for (int x = 0; x < in_files.length; x++){
                MyLog.d(TAG, "new path : " + in_files[x].getAbsolutePath());
                FileUtil fileUtil = new FileUtil(in_files[x]);
                String content = fileUtil.readFileAsString();

                MyLog.w(TAG, "source.obj"+ content);

            }

            //For delete old directory : (e.g data/data/co.norvirel.mywallet/files/passes)
            if(new FileUtil(passes_old_dir).deleteRecursive()){
                // deleteRecursive runs once after the loop no matter how many passes failed. The
                // old copies of a skipped pass are removed as well.
                MyLog.w(TAG, "DELRTR : TRUE");
            }else {
                MyLog.w(TAG, "DELRTR : FALSE");
            }
        }
    }


    /**
     * Packs one field entry into a PassFieldsModel. index is the entry's position in its JSON
     * array, and the caller inserts the result under the pass id.
     */
    private PassFieldsModel setDataPassFieldsModel(int index, String label, String value, String key, String textAlignment, String changeMessage) {
        PassFieldsModel ppModel = new PassFieldsModel();
        ppModel.setFields_id(index);
        ppModel.setLabel(label);
        ppModel.setValue(value);
        ppModel.setKey(key);
        ppModel.setTextAlignment(textAlignment);
        ppModel.setChangeMessage(changeMessage);
        return ppModel;
    }

    /**
     * Reads a key as text, returning "" when the key is absent or the read throws. The caller can
     * treat "" as "not present".
     */
    private static String readJsonKey(JSONObject json, String keyText) {
        String results = "";
        if (json.has(keyText)) {
            try {
                // org.json's getString turns non-string values into their text. A number such as 3
                // comes back as "3", and an array comes back as its JSON text.
                results = json.getString(keyText);
            } catch (JSONException e) {
                results = "";
            }
        }
        return results;
    }

    /**
     * Writes the stream's bytes to <source><filename>.pkpass. For example, source ".../files/ID/"
     * with filename "ID" gives ".../files/ID/ID.pkpass". FileOutputStream throws
     * FileNotFoundException, an IOException, when that folder does not exist yet.
     */
    public File whenConvertingToFile_thenCorrect(InputStream inputStream, String source, String filename)
            throws IOException {

        // Reads the available bytes of the stream and writes them to <source><filename>.pkpass
        int size = inputStream.available();
        // The buffer is sized from available(), and a single read fills it. Only the bytes the
        // stream reports as available are copied into the file.
        byte[] buffer = new byte[size];
        inputStream.read(buffer);

        File file = new File(source + filename+".pkpass");
        OutputStream fos = new FileOutputStream(file);
        fos.write(buffer);


        // Returns the File for the written path. The caller only logs it.
        MyLog.d(TAG, "Pass : " + file.getAbsolutePath());
        return file;
    }
}

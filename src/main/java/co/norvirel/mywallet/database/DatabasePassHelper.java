/*
 * Stores wallet passes in a local SQLite database: one row per pass in table_pass, which also
 * keeps each field group as text, plus child tables keyed by pass_id for header, auxiliary,
 * primary, secondary and back fields, locations, barcodes and beacons, a category table, and two
 * pending tables for location and beacon matches. The data methods each get the helper's database,
 * run their statements, and on an exception return -1, 0, false, null or an empty placeholder pass
 * instead of throwing. Inserting or replacing a pass parses its BeaconFields text into beacon
 * rows, which findBeacon later matches exactly. findPassFromLocaiton scans the location rows for
 * any within 200 metres of a point. No statements are grouped in a transaction, so multi-table
 * deletes take effect table by table.
 */
package co.norvirel.mywallet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import co.norvirel.mywallet.Util.MyLog;
import co.norvirel.mywallet.model.PassBarcodeModel;
import co.norvirel.mywallet.model.PassBeaconModel;
import co.norvirel.mywallet.model.PassCategory;
import co.norvirel.mywallet.model.PassFieldsModel;
import co.norvirel.mywallet.model.PassLocationModel;
import co.norvirel.mywallet.model.PassModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One helper instance serves all callers. SQLiteOpenHelper caches the opened database, so a
 * get*Database call after close() opens the file again.
 */
public class DatabasePassHelper
        extends SQLiteOpenHelper{
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored old version. A
     * schema change therefore needs a new "oldVersion < n" block there, as well as the column in
     * the CREATE statement used for new installs.
     */
    private static final int DATABASE_VERSION = 6;
    /**
     * Public so other code can refer to the file. The constructor adds ".db" and puts it under the
     * app's files directory rather than the default databases directory.
     */
    public static final String DATABASE_NAME = "mywallet_pass";


    /**
     * Main table: one row per pass, keyed by the text pass_id, holding scalar attributes, 0/1
     * flags, colours as integers, the field groups as text and an optional image blob.
     */
    private static final String TABLE_PASS = "table_pass";
    /**
     * The same column name is used in table_pass, every child table and both pending tables. That
     * is why the delete methods can filter any of those tables with FIELD_PASS_ID + " = ?".
     */
    public static final String FIELD_PASS_ID = "pass_id";
    private static final String FIELD_SERIALNUMBER = "serialnumber";
    private static final String FIELD_PASSTYPE = "passtype";
    private static final String FIELD_CREATEDATE = "createddate";
    private static final String FIELD_UPDATEDATE = "updateddate";
    private static final String FIELD_CATEGORYID = "categoryid";
    private static final String FIELD_ORGANIZATIONNAME = "organizationname";
    private static final String FIELD_GROUPINGIDENTIFIER = "groupingidentifier";
    private static final String FIELD_DESCRIPTION = "description";
    private static final String FIELD_FOREGROUNDCOLOR = "foregroundcolor";
    private static final String FIELD_BACKGROUNDCOLOR = "backgroundcolor";
    private static final String FIELD_LABELCOLOR = "labelcolor";
    /**
     * Mixed-case column names are fine because SQLite matches column names without regard to case.
     * SelectPassfromKeyword writes "logoText" literally in its SQL.
     */
    private static final String FIELD_LOGOTEXT = "logoText";
    private static final String FIELD_ASSOCIATEDPLAYIDENTIFIER = "associatedplayidentifiers";
    private static final String FIELD_PASSTYPEIDENTIFIER = "passtypeidentifier";
    private static final String FIELD_TEAMIDENTIFIER = "teamidentifier";
    private static final String FIELD_FORMATVERSION = "formatversion";
    private static final String FIELD_AUTHENTICATIONTOKEN = "authenticationtoken";
    private static final String FIELD_IS_MULTI_LANG = "is_multi_lang";
    private static final String FIELD_IS_AUTO_UPDATE = "is_auto_update";
    private static final String FIELD_IS_ALLOW_NOTIFICATION = "is_allow_notification";
    private static final String FIELD_IS_SUGGEST_LOCK_SCREEN = "is_suggest_lock_screen";
    private static final String FIELD_TRANSITTYPE = "transitType";
    private static final String FIELD_PATH_FILE = "path_file";
    private static final String FIELD_VOIDED = "voided";
    private static final String FIELD_EXPIRATIONDATE = "expirationDate";
    private static final String FIELD_SHARINGPROGIBITED = "sharingProhibited";
    private static final String FIELD_WEBSERVICEURL = "webServiceURL";
    /**
     * The spelling is the stored column name. SelectPassfromKeyword uses the same literal
     * "headeerFields" in its WHERE clause, so the two must change together.
     */
    private static final String FIELD_HEADER_FIELDS = "headeerFields";
    /**
     * These eight text columns hold a whole field group per pass next to the child-table rows. The
     * keyword search matches inside some of them with LIKE, and InsertPassBeacons parses only
     * BeaconFields, as a JSON array.
     */
    private static final String FIELD_AUX_FIELDS = "AUXFields";
    private static final String FIELD_PRIMARY_FIELDS = "primaryFields";
    private static final String FIELD_SECONDARY_FIELDS = "secondaryFields";
    private static final String FIELD_BACK_FIELDS = "backFields";
    private static final String FIELD_BEACON_FIELDS = "BeaconFields";
    private static final String FIELD_LOCATION_FIELDS = "locationFields";
    private static final String FIELD_BARCODE_FIELFS = "barcode";
    /**
     * Image blob. Inserts and full replacements write null here, and UpdatePassImg is the only
     * method that stores bytes.
     */
    private static final String FIELD_PASS_IMG = "pass_img";


    /**
     * A single column, category_title, is the primary key. A duplicate title therefore makes
     * insert return -1 and makes a rename onto an existing title fail.
     */
    private static final String TABLE_PASS_CATEGORY = "table_pass_category";


    /**
     * Each child table has an autoincrement key plus a pass_id column with a declared foreign key.
     * Nothing in this class turns on SQLite foreign-key enforcement, which is off by default, so
     * DeletePass and DeletePassOfUpdatePass remove child rows table by table themselves.
     */
    private static final String TABLE_PASS_HEADERFIELDS = "table_pass_headerfields";
    private static final String TABLE_PASS_AUXFIELDS = "table_pass_auxfields";
    private static final String TABLE_PASS_PRIMARYFIELDS = "table_pass_primaryfields";
    private static final String TABLE_PASS_SECONDARYFIELDS = "table_pass_secondaryfields";
    private static final String TABLE_PASS_BACKFIELDS = "table_pass_backfields";
    private static final String TABLE_PASS_LOCATIONFIELDS = "table_pass_locationfields";
    private static final String TABLE_PASS_BEACON = "table_pass_beacon";
    private static final String TABLE_PASS_BARCODE = "table_pass_barcode";


    /**
     * Public because the generic pending methods (InsertPendingIntent, SelectPendingIntent,
     * DeletePendingIntent and the others) take the table name as an argument from callers.
     */
    public static final String TABLE_PASS_PENDING_LOCATION = "table_pass_pending_location";
    /**
     * Rows here pair a pass with a beacon, identified by its UUID text and an integer id.
     */
    public static final String TABLE_PASS_PENDING_BEACON = "table_pass_pending_beacon";
    // beacon
    public static final String FIELD_BEACON_UUID_OF_TABLE_PENDING = "Beacon_uuid";

    /**
     * The full current schema for new installs. Columns added later through onUpgrade sit at the
     * end of older files, but readCursortoPassmodel looks every column up by name, so the physical
     * column order never matters for pass rows.
     */
    private static final String CREATE_TABLE_PASS = "CREATE TABLE " + TABLE_PASS + "("
            + FIELD_PASS_ID + " TEXT PRIMARY KEY, " + FIELD_SERIALNUMBER + " TEXT, " + FIELD_PASSTYPE + " TEXT, "
            + FIELD_CREATEDATE + " TEXT, " + FIELD_UPDATEDATE + " TEXT, " + FIELD_CATEGORYID + " TEXT, "
            + FIELD_ORGANIZATIONNAME + " TEXT, " + FIELD_GROUPINGIDENTIFIER + " TEXT, " + FIELD_DESCRIPTION + " TEXT, "
            + FIELD_FOREGROUNDCOLOR + " INTEGER, " + FIELD_BACKGROUNDCOLOR + " INTEGER, " + FIELD_LABELCOLOR + " INTEGER, "
            + FIELD_LOGOTEXT + " TEXT, " + FIELD_ASSOCIATEDPLAYIDENTIFIER + " TEXT, "
            + FIELD_PASSTYPEIDENTIFIER + " TEXT, " + FIELD_TEAMIDENTIFIER + " TEXT, " + FIELD_FORMATVERSION + " TEXT, "
            + FIELD_AUTHENTICATIONTOKEN + " TEXT, " + FIELD_IS_MULTI_LANG + " INTEGER, " + FIELD_IS_AUTO_UPDATE + " INTEGER, "
            + FIELD_IS_ALLOW_NOTIFICATION + " INTEGER, " + FIELD_IS_SUGGEST_LOCK_SCREEN + " INTEGER, "
            + FIELD_TRANSITTYPE + " TEXT, " + FIELD_PATH_FILE + " TEXT, " + FIELD_VOIDED + " INTEGER, "
            + FIELD_EXPIRATIONDATE + " TEXT, " + FIELD_SHARINGPROGIBITED + " INTEGER, "
            + FIELD_HEADER_FIELDS + " TEXT, " + FIELD_AUX_FIELDS + " TEXT, "
            + FIELD_PRIMARY_FIELDS + " TEXT, " + FIELD_SECONDARY_FIELDS + " TEXT, "
            + FIELD_BACK_FIELDS + " TEXT, " + FIELD_BEACON_FIELDS + " TEXT, "
            + FIELD_LOCATION_FIELDS + " TEXT, " + FIELD_BARCODE_FIELFS + " TEXT, "+ FIELD_PASS_IMG+ " BLOB, "
            + FIELD_WEBSERVICEURL +" TEXT);";

    /**
     * Categories are stored only as titles. Pass rows refer to them through the categoryid text
     * column, and no constraint links the two tables.
     */
    private static final String CREATE_TABLE_PASS_CATEGORY = "CREATE TABLE " + TABLE_PASS_CATEGORY + "("
            + "category_title TEXT PRIMARY KEY);";


    /**
     * Layout by position: 0 id, 1 label, 2 value, 3 key, 4 textAlignment, 5 changeMessage, 6
     * pass_id. SelectPassHHeaderFields reads by these positions, so reordering the columns would
     * shift every value it returns.
     */
    private static final String CREATE_TABLE_PASS_HEADERFIELDS = "CREATE TABLE " + TABLE_PASS_HEADERFIELDS + "("
            + "headerfields_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "label TEXT, " + "value TEXT, " + "key TEXT, "
            + "textAlignment TEXT, " + "changeMessage TEXT, " + "pass_id TEXT, "
            + "FOREIGN KEY (" + FIELD_PASS_ID + ") REFERENCES "+ TABLE_PASS+
            "(" + FIELD_PASS_ID + "));";

    /**
     * Same column layout as the header-fields table. It holds the auxiliary field group of each
     * pass.
     */
    private static final String CREATE_TABLE_PASS_AUXFIELDS = "CREATE TABLE " + TABLE_PASS_AUXFIELDS + "("
            + "auxfields_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "label TEXT, " + "value TEXT, " + "key TEXT, "
            + "textAlignment TEXT, " + "changeMessage TEXT, " + "pass_id TEXT, "
            + "FOREIGN KEY (" + FIELD_PASS_ID + ") REFERENCES "+ TABLE_PASS+
            "(" + FIELD_PASS_ID + "));";

    private static final String CREATE_TABLE_PASS_PRIMARY = "CREATE TABLE " + TABLE_PASS_PRIMARYFIELDS + "("
            + "primaryfields_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "label TEXT, " + "value TEXT, " + "key TEXT, "
            + "textAlignment TEXT, " + "changeMessage TEXT, " + "pass_id TEXT, "
            + "FOREIGN KEY (" + FIELD_PASS_ID + ") REFERENCES "+ TABLE_PASS+
            "(" + FIELD_PASS_ID + "));";

    private static final String CREATE_TABLE_PASS_SECONDARY = "CREATE TABLE " + TABLE_PASS_SECONDARYFIELDS + "("
            + "secondaryfields_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "label TEXT, " + "value TEXT, " + "key TEXT, "
            + "textAlignment TEXT, " + "changeMessage TEXT, " + "pass_id TEXT, "
            + "FOREIGN KEY (" + FIELD_PASS_ID + ") REFERENCES "+ TABLE_PASS+
            "(" + FIELD_PASS_ID + "));";

    private static final String CREATE_TABLE_PASS_BACKFIELDS = "CREATE TABLE " + TABLE_PASS_BACKFIELDS + "("
            + "backfields_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "label TEXT, " + "value TEXT, " + "key TEXT, "
            + "textAlignment TEXT, " + "changeMessage TEXT, " + "pass_id TEXT, "
            + "FOREIGN KEY (" + FIELD_PASS_ID + ") REFERENCES "+ TABLE_PASS+
            "(" + FIELD_PASS_ID + "));";

    /**
     * Latitude, longitude and altitude are declared TEXT, so doubles written here are stored as
     * text (13.75 becomes "13.75"). Readers either parse them with Double.parseDouble or use
     * getDouble, which converts the text back.
     */
    private static final String CREATE_TABLE_PASS_LOCATIONFIELDS = "CREATE TABLE " + TABLE_PASS_LOCATIONFIELDS + "("
            + "locationfields_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "latitude TEXT, " + "longitude TEXT, "
            + "altitude TEXT, " + "location_relevant_text TEXT, " + "pass_id TEXT, "
            + "FOREIGN KEY (" + FIELD_PASS_ID + ") REFERENCES "+ TABLE_PASS+
            "(" + FIELD_PASS_ID + "));";

    /**
     * Positional layout: 0 key, 1 format, 2 messageEncoding, 3 altText, 4 message, 5 value, 6
     * pass_id. Rows are written by InsertPassBarCode and UpdatePassBarCode.
     */
    private static final String CREATE_TABLE_PASS_BARCODE = "CREATE TABLE " + TABLE_PASS_BARCODE + "("
            + "locationfields_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "format TEXT, " + "messageEncoding TEXT, "
            + "altText TEXT, " + "message TEXT, " + "value TEXT, " + "pass_id TEXT, "
            + "FOREIGN KEY (" + FIELD_PASS_ID + ") REFERENCES "+ TABLE_PASS+
            "(" + FIELD_PASS_ID + "));";

    /**
     * findBeacon reads by position: 0 beacon_id, 1 proximityUUID, 2 major, 3 minor, 4
     * relevantText, 5 pass_id. major and minor are text, so matching is by exact string.
     */
    private static final String CREATE_TABLE_PASS_BEACON = "CREATE TABLE " + TABLE_PASS_BEACON + "("
            + "beacon_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ "proximityUUID TEXT, "
            + "major TEXT, " + "minor TEXT, " + "relevantText TEXT, " + "pass_id TEXT, "
            + "FOREIGN KEY (" + FIELD_PASS_ID + ") REFERENCES "+ TABLE_PASS+
            "(" + FIELD_PASS_ID + "));";

    /**
     * Positions are 0 pending_id, 1 pass_id, 2 location_id. findNotification logs positions 0 and
     * 1 as the pending id and the pass id.
     */
    private static final String CREATE_TABLE_PASS_PENDING_LOCATION = "CREATE TABLE " + TABLE_PASS_PENDING_LOCATION + "("
            + "pending_id INTEGER PRIMARY KEY AUTOINCREMENT, "+ FIELD_PASS_ID + " TEXT, "
            + "location_id INTEGER);";

    /**
     * On a new install Beacon_uuid is column 2. A database upgraded past version 4 has it appended
     * after Beacon_id instead, so only positions 0 and 1 are the same in both, and anything beyond
     * them should be read by name.
     */
    private static final String CREATE_TABLE_PASS_PENDING_BEACON = "CREATE TABLE " + TABLE_PASS_PENDING_BEACON + "("
            + "pending_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FIELD_PASS_ID + " TEXT, " + FIELD_BEACON_UUID_OF_TABLE_PENDING + " TEXT, "
            + "Beacon_id INTEGER);";

    /**
     * Log tag, the fully qualified class name.
     */
    private static  final  String TAG = DatabasePassHelper.class.getName();

    /**
     * Passing a full path instead of a bare name makes SQLiteOpenHelper open that exact file, here
     * <filesDir>/mywallet_pass.db.
     */
    public  DatabasePassHelper(Context context) {
        super(context, context.getFilesDir()+"/" +DATABASE_NAME + ".db", null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. It builds all twelve tables at the
     * version-6 schema directly, and onUpgrade does not run afterwards for that file.
     */
    @Override
    public  void  onCreate(SQLiteDatabase database){
        // table_pass is created first, ahead of the child tables whose foreign keys name it.
        database.execSQL(CREATE_TABLE_PASS);
        database.execSQL(CREATE_TABLE_PASS_CATEGORY);
        database.execSQL(CREATE_TABLE_PASS_HEADERFIELDS);
        database.execSQL(CREATE_TABLE_PASS_AUXFIELDS);
        database.execSQL(CREATE_TABLE_PASS_PRIMARY);
        database.execSQL(CREATE_TABLE_PASS_SECONDARY);
        database.execSQL(CREATE_TABLE_PASS_BACKFIELDS);
        database.execSQL(CREATE_TABLE_PASS_LOCATIONFIELDS);
        database.execSQL(CREATE_TABLE_PASS_BARCODE);
        database.execSQL(CREATE_TABLE_PASS_BEACON);
        database.execSQL(CREATE_TABLE_PASS_PENDING_LOCATION);
        database.execSQL(CREATE_TABLE_PASS_PENDING_BEACON);

        MyLog.d(TAG, "Create Table Successfully.");
    }

    /**
     * The blocks are cumulative and run in ascending order. A file at version 1 runs all five, a
     * file at version 3 runs only the <4, <5 and <6 blocks, and a file already at 6 never reaches
     * here.
     */
    @Override
    public  void  onUpgrade(SQLiteDatabase database,int oldVersion,int newVersion){
        // Existing rows get voided = 0 (not voided) and an empty expiration date.
        if (oldVersion < 2) {
            database.execSQL("ALTER TABLE " + TABLE_PASS + " ADD COLUMN " + FIELD_VOIDED + " INTEGER DEFAULT 0");
            database.execSQL("ALTER TABLE " + TABLE_PASS + " ADD COLUMN " + FIELD_EXPIRATIONDATE + " TEXT DEFAULT ''");
        }

        // Existing passes receive an empty string in every field-group column.
        // SelectPassFromLocationFields relies on that by testing "!= ''".
        if (oldVersion < 3) {
            database.execSQL("ALTER TABLE " + TABLE_PASS + " ADD COLUMN " + FIELD_HEADER_FIELDS + " TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE " + TABLE_PASS + " ADD COLUMN " + FIELD_AUX_FIELDS + " TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE " + TABLE_PASS + " ADD COLUMN " + FIELD_PRIMARY_FIELDS + " TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE " + TABLE_PASS + " ADD COLUMN " + FIELD_SECONDARY_FIELDS + " TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE " + TABLE_PASS + " ADD COLUMN " + FIELD_BACK_FIELDS + " TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE " + TABLE_PASS + " ADD COLUMN " + FIELD_BEACON_FIELDS + " TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE " + TABLE_PASS + " ADD COLUMN " + FIELD_LOCATION_FIELDS + " TEXT DEFAULT ''");
            database.execSQL("ALTER TABLE " + TABLE_PASS + " ADD COLUMN " + FIELD_BARCODE_FIELFS + " TEXT DEFAULT ''");
        }

        if (oldVersion < 4) {
            // The default of 1 means passes stored before this version have notifications allowed,
            // unlike the other added flags, which default to 0.
            database.execSQL("ALTER TABLE " + TABLE_PASS + " ADD COLUMN " + FIELD_IS_ALLOW_NOTIFICATION + " INTEGER DEFAULT 1");
            // ADD COLUMN appends, which is why Beacon_uuid's position differs between upgraded and
            // new databases.
            database.execSQL("ALTER TABLE " + TABLE_PASS_PENDING_BEACON + " ADD COLUMN " + FIELD_BEACON_UUID_OF_TABLE_PENDING + " TEXT DEFAULT ''");
        }

        if (oldVersion < 5) {
            // Existing passes are marked as not multi-language.
            database.execSQL("ALTER TABLE "+TABLE_PASS +" ADD COLUMN "+ FIELD_IS_MULTI_LANG +" INTEGER DEFAULT 0");
        }

        if(oldVersion < 6){
            // Passes stored before version 6 have no image until UpdatePassImg writes one.
            database.execSQL("ALTER TABLE "+TABLE_PASS +" ADD COLUMN "+ FIELD_PASS_IMG +" BLOB DEFAULT null");
        }

    }


    /**
     * Writes every table_pass column from the model and returns the new rowid, or -1 when the
     * insert or anything before it fails. A pass_id that already exists violates the primary key,
     * and insert reports that as -1. Field-group child tables other than beacons are not filled
     * here, and callers use InsertPassHeader and the similar methods for those.
     */
    public long InsertPass(PassModel passModel){
        try {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put(FIELD_PASS_ID, passModel.getPass_id());
            contentValues.put(FIELD_SERIALNUMBER, passModel.getSerialnumber());
            contentValues.put(FIELD_PASSTYPE, passModel.getPasstype());
            contentValues.put(FIELD_CREATEDATE, passModel.getCreatedDate());
            contentValues.put(FIELD_UPDATEDATE, passModel.getUpdatedDate());
            contentValues.put(FIELD_CATEGORYID, passModel.getCategoryId());
            contentValues.put(FIELD_ORGANIZATIONNAME, passModel.getOrganizationname());
            contentValues.put(FIELD_GROUPINGIDENTIFIER, passModel.getGroupingidentifier());
            contentValues.put(FIELD_DESCRIPTION, passModel.getDescription());
            contentValues.put(FIELD_FOREGROUNDCOLOR, passModel.getForegroundcolor());
            contentValues.put(FIELD_BACKGROUNDCOLOR, passModel.getBackgroundcolor());
            contentValues.put(FIELD_LABELCOLOR, passModel.getLabelcolor());
            contentValues.put(FIELD_LOGOTEXT, passModel.getLogoText());
            contentValues.put(FIELD_ASSOCIATEDPLAYIDENTIFIER, passModel.getAssociatedplayidentifiers());
            contentValues.put(FIELD_PASSTYPEIDENTIFIER, passModel.getPasstypeidentifier());
            contentValues.put(FIELD_TEAMIDENTIFIER, passModel.getTeamidentifier());
            contentValues.put(FIELD_FORMATVERSION, passModel.getFormatversion());
            contentValues.put(FIELD_AUTHENTICATIONTOKEN, passModel.getAuthenticationtoken());
            // SQLite has no boolean type, so each flag is stored as 1 or 0. readCursortoPassmodel
            // maps 0 to false and any other value to true.
            if (passModel.getIs_multi_lang()) {
                contentValues.put(FIELD_IS_MULTI_LANG, 1);
            } else {
                contentValues.put(FIELD_IS_MULTI_LANG, 0);
            }
            if (passModel.getIs_auto_update()) {
                contentValues.put(FIELD_IS_AUTO_UPDATE, 1);
            } else {
                contentValues.put(FIELD_IS_AUTO_UPDATE, 0);
            }

            if (passModel.getIs_allow_notification()) {
                contentValues.put(FIELD_IS_ALLOW_NOTIFICATION, 1);
            } else {
                contentValues.put(FIELD_IS_ALLOW_NOTIFICATION, 0);
            }

            if (passModel.getIs_suggest_lock_screen()) {
                contentValues.put(FIELD_IS_SUGGEST_LOCK_SCREEN, 1);
            } else {
                contentValues.put(FIELD_IS_SUGGEST_LOCK_SCREEN, 0);
            }
            contentValues.put(FIELD_TRANSITTYPE, passModel.getTransitType());
            contentValues.put(FIELD_PATH_FILE, passModel.getPath_file());
            // The voided state is logged on both branches before being stored as 1 or 0.
            if (passModel.getVoided()) {MyLog.w(TAG,"voided true : "+passModel.getVoided());
                contentValues.put(FIELD_VOIDED, 1);
            } else {MyLog.w(TAG,"voided false : "+passModel.getVoided());
                contentValues.put(FIELD_VOIDED, 0);
            }
            contentValues.put(FIELD_EXPIRATIONDATE, passModel.getExpirationDate());
            if (passModel.isSharingProhibited()) {
                contentValues.put(FIELD_SHARINGPROGIBITED, 1);
            } else {
                contentValues.put(FIELD_SHARINGPROGIBITED, 0);
            }
            contentValues.put(FIELD_WEBSERVICEURL, passModel.getWebServiceURL());
            contentValues.put(FIELD_HEADER_FIELDS, passModel.getHeadeerFields());
            contentValues.put(FIELD_AUX_FIELDS, passModel.getAUXFields());
            contentValues.put(FIELD_PRIMARY_FIELDS, passModel.getPrimaryFields());
            contentValues.put(FIELD_SECONDARY_FIELDS, passModel.getSecondaryFields());
            contentValues.put(FIELD_BACK_FIELDS, passModel.getBackFields());
            contentValues.put(FIELD_BEACON_FIELDS, passModel.getBeaconFields());
            contentValues.put(FIELD_LOCATION_FIELDS, passModel.getLocationFields());
            contentValues.put(FIELD_BARCODE_FIELFS, passModel.getBarcode());
            // A new pass always starts without an image, even if the model carries one.
            contentValues.putNull(FIELD_PASS_IMG);

            // insert returns -1 instead of throwing on a constraint failure, so a duplicate
            // pass_id reaches the next lines with result -1.
            long result = database.insert(TABLE_PASS, null, contentValues);
            // The database is closed before the beacon rows are written. InsertPassBeaconFields
            // then opens it again for each beacon.
            database.close();
            // Beacon rows are written only when the pass row was written. A rejected duplicate
            // pass_id therefore does not add a second set of beacon rows for the existing pass.
            if (result > -1) InsertPassBeacons(passModel);
            return result;
        }catch (Exception ex){
            // Any exception, including a null model, is reported the same way as a failed insert.
            return  -1;
        }
    }



    /**
     * Returns the new rowid. A title that already exists makes insert return -1, because
     * category_title is the primary key.
     */
    public long InsertPassCategory(String category_title){
        try{
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("category_title", category_title);

            long result= database.insert(TABLE_PASS_CATEGORY,null,contentValues);
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Renames a category and returns the number of rows changed: 0 when old_title is absent, and
     * -1 when the new title already exists and the update throws a constraint error. Pass rows
     * whose categoryid holds the old title are not touched here.
     */
    public long UpdatePassCategory(String old_title, String category_title){
        try{
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("category_title", category_title);

            long result= database.update(TABLE_PASS_CATEGORY,contentValues,"category_title=?",new String[]{old_title});
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Returns the number of category rows removed, 0 or 1. Passes pointing at the title keep their
     * categoryid text.
     */
    public long DeletePassCategory(String category_title){
        try{
            SQLiteDatabase database = getWritableDatabase();

            long result= database.delete(TABLE_PASS_CATEGORY,"category_title=?",new String[]{category_title});
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Adds one header field row for pass_id and returns its rowid. No check is made that the pass
     * exists, and calling it twice with the same key stores two rows.
     */
    public long InsertPassHeader(String pass_id, PassFieldsModel passFieldsModel){
        try{
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("label", passFieldsModel.getLabel());
            contentValues.put("value", passFieldsModel.getValue());
            contentValues.put("key", passFieldsModel.getKey());
            contentValues.put("textAlignment", passFieldsModel.getTextAlignment());
            contentValues.put("changeMessage", passFieldsModel.getChangeMessage());
            contentValues.put("pass_id", pass_id);

            long result= database.insert(TABLE_PASS_HEADERFIELDS,null,contentValues);
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Same as InsertPassHeader, but the row goes to the auxiliary fields table.
     */
    public long InsertPassAux(String pass_id, PassFieldsModel passFieldsModel){
        try{
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("label", passFieldsModel.getLabel());
            contentValues.put("value", passFieldsModel.getValue());
            contentValues.put("key", passFieldsModel.getKey());
            contentValues.put("textAlignment", passFieldsModel.getTextAlignment());
            contentValues.put("changeMessage", passFieldsModel.getChangeMessage());
            contentValues.put("pass_id", pass_id);

            long result= database.insert(TABLE_PASS_AUXFIELDS,null,contentValues);
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Same as InsertPassHeader, but the row goes to the primary fields table.
     */
    public long InsertPassPrimary(String pass_id, PassFieldsModel passFieldsModel){
        try{
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("label", passFieldsModel.getLabel());
            contentValues.put("value", passFieldsModel.getValue());
            contentValues.put("key", passFieldsModel.getKey());
            contentValues.put("textAlignment", passFieldsModel.getTextAlignment());
            contentValues.put("changeMessage", passFieldsModel.getChangeMessage());
            contentValues.put("pass_id", pass_id);

            long result= database.insert(TABLE_PASS_PRIMARYFIELDS,null,contentValues);
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Same as InsertPassHeader, but the row goes to the secondary fields table.
     */
    public long InsertPassSecondary(String pass_id, PassFieldsModel passFieldsModel){
        try{
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("label", passFieldsModel.getLabel());
            contentValues.put("value", passFieldsModel.getValue());
            contentValues.put("key", passFieldsModel.getKey());
            contentValues.put("textAlignment", passFieldsModel.getTextAlignment());
            contentValues.put("changeMessage", passFieldsModel.getChangeMessage());
            contentValues.put("pass_id", pass_id);

            long result= database.insert(TABLE_PASS_SECONDARYFIELDS,null,contentValues);
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Same as InsertPassHeader, but the row goes to the back fields table.
     */
    public long InsertPassBackFields(String pass_id, PassFieldsModel passFieldsModel){
        try{
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("label", passFieldsModel.getLabel());
            contentValues.put("value", passFieldsModel.getValue());
            contentValues.put("key", passFieldsModel.getKey());
            contentValues.put("textAlignment", passFieldsModel.getTextAlignment());
            contentValues.put("changeMessage", passFieldsModel.getChangeMessage());
            contentValues.put("pass_id", pass_id);

            long result= database.insert(TABLE_PASS_BACKFIELDS,null,contentValues);
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Stores one location of a pass and returns its rowid. Each call adds a row, so a pass can
     * have several locations, and all of them are scanned by findPassFromLocaiton.
     */
    public long InsertPassLocationFields(String pass_id, PassLocationModel passLocationModel){
        try{
            passLocationModel.getLatitude();
            passLocationModel.getLongitude();

            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            // The doubles land in TEXT columns and become their text form; the readers rely on
            // this text staying parseable as numbers.
            contentValues.put("latitude", passLocationModel.getLatitude());
            contentValues.put("longitude", passLocationModel.getLongitude());
            contentValues.put("altitude", passLocationModel.getAltitude());
            contentValues.put("location_relevant_text", passLocationModel.getLocation_relevant_text());
            contentValues.put("pass_id", pass_id);

            long result= database.insert(TABLE_PASS_LOCATIONFIELDS,null,contentValues);
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Adds one beacon row and returns its rowid. InsertPassBeacons calls it once per beacon, so
     * each beacon opens and closes the database.
     */
    public long InsertPassBeaconFields(String pass_id, PassBeaconModel passBeaconModel){
        try{
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("proximityUUID", passBeaconModel.getProximityUUID());
            contentValues.put("major", passBeaconModel.getMajor());
            contentValues.put("minor", passBeaconModel.getMinor());
            contentValues.put("relevantText", passBeaconModel.getRelevantText());
            contentValues.put("pass_id", pass_id);

            long result= database.insert(TABLE_PASS_BEACON,null,contentValues);
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /** Writes the beacons of the pass's pass.json (its BeaconFields) to table_pass_beacon, where findBeacon reads them. */
    private void InsertPassBeacons(PassModel passModel) {
        // A null or empty BeaconFields value means no beacons, and no rows are written.
        if (passModel.getBeaconFields() == null || passModel.getBeaconFields().equals("")) return;
        try {
            // Text that is not a JSON array throws JSONException here, and nothing is inserted.
            JSONArray beacons = new JSONArray(passModel.getBeaconFields());
            for (int index = 0; index < beacons.length(); index++) {
                // A malformed element stops the loop with JSONException, but rows already inserted
                // for earlier elements stay. For example, an array whose third element is not an
                // object leaves two beacon rows.
                JSONObject beacon = beacons.getJSONObject(index);
                PassBeaconModel passBeaconModel = new PassBeaconModel();
                // optString returns "" for a missing key and turns numbers into text. For example,
                // {"major": 1} stores "1" and a missing minor stores "", and findBeacon then needs
                // exactly those strings to match.
                passBeaconModel.setProximityUUID(beacon.optString("proximityUUID"));
                passBeaconModel.setMajor(beacon.optString("major"));
                passBeaconModel.setMinor(beacon.optString("minor"));
                passBeaconModel.setRelevantText(beacon.optString("relevantText"));
                // The return value is ignored, so a failed beacon insert goes unnoticed except for
                // the missing row.
                InsertPassBeaconFields(passModel.getPass_id(), passBeaconModel);
            }
        } catch (JSONException ex) {
            // Parse errors are only logged. The pass insert or update that triggered this has
            // already succeeded.
            MyLog.w(TAG, "beacons : " + ex);
        }
    }

    /**
     * Adds one barcode row for the pass and returns its rowid, or -1 on failure.
     */
    public long InsertPassBarCode(String pass_id, PassBarcodeModel passBarcodeModel){
        try{
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("format", passBarcodeModel.getFormat());
            contentValues.put("messageEncoding", passBarcodeModel.getMessageEncoding());
            contentValues.put("altText", passBarcodeModel.getAltText());
            contentValues.put("message", passBarcodeModel.getMessage());
            contentValues.put("value", passBarcodeModel.getValue());
            contentValues.put("pass_id", pass_id);

            long result= database.insert(TABLE_PASS_BARCODE,null,contentValues);
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Records a location_id/pass_id pair in the pending location table and returns the rowid.
     * Duplicates are not prevented; findNotification and SelectLocationPending only test whether
     * rows exist.
     */
    public long InsertPendingLocation(int location_id, String pass_id){
        try{
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("location_id", location_id);
            contentValues.put("pass_id", pass_id);

            long result= database.insert(TABLE_PASS_PENDING_LOCATION,null,contentValues);
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }


    /**
     * Runs "SELECT * FROM table_pass" followed directly by strSQI. The suffix must therefore begin
     * with a space, for example " ORDER BY createddate DESC", and "" returns every pass. The
     * result is an empty list when no rows match and null on any failure, including invalid SQL in
     * the suffix.
     */
    public List<PassModel> SelecAlltPass(String strSQI){
        try{
            List<PassModel> passModels = new ArrayList<>();
            // There is no separator between the table name and the suffix: "table_pass" + " WHERE
            // voided=0" works, but "table_pass" + "WHERE voided=0" names a different table and
            // fails.
            String strSQL = "SELECT * FROM "+ TABLE_PASS+ strSQI;

            SQLiteDatabase database = getReadableDatabase();

            Cursor cursor = database.rawQuery(strSQL,null);

            if(cursor!=null){
                if(cursor.moveToFirst()){
                    do{
                        PassModel passModel = readCursortoPassmodel(cursor);
                        passModels.add(passModel);
                    } while (cursor.moveToNext());
                }
            }

            cursor.close();
            database.close();

            // An empty list means no rows matched; null means an exception was raised.
            return  passModels;
        }catch (Exception ex){
            return  null;
        }
    }

    /**
     * Never returns null. A missing pass or a failure gives the placeholder from getNulPassModel,
     * so a missing pass shows up as an empty pass id.
     */
    public PassModel SelectPass(String pass_id){
        try{
            PassModel passModel = new PassModel();
            SQLiteDatabase database = getReadableDatabase();

            Cursor cursor = database.query(TABLE_PASS, new String[] { "*"},
                    FIELD_PASS_ID + "=?", new String[] {pass_id}, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    MyLog.w(TAG,"PASS NOT NULL");
                    passModel = readCursortoPassmodel(cursor);
                }else {
                    MyLog.w(TAG,"PASS NULL");
                    // The placeholder replaces the empty model created above, so every field has a
                    // defined empty value.
                    passModel = getNulPassModel();
                }
            }else {
                passModel = getNulPassModel();
            }
            cursor.close();
            database.close();

            return passModel;
        }catch (Exception ex){
            // Errors produce the same placeholder as a missing pass, and callers cannot tell the
            // two apart.
            return getNulPassModel();
        }
    }

    /**
     * Returns the passes with this pass type identifier, sorted by passtype ascending. The result
     * is null, not an empty list, when nothing matches. String.valueOf on a null argument yields
     * "null", which is then searched for as text.
     */
    public List<PassModel> SelectPassTypeIdentifier(String passtypeidentifier){
        try{
            SQLiteDatabase database = getReadableDatabase();

            Cursor cursor = database.query(TABLE_PASS, new String[] { "*"},
                    FIELD_PASSTYPEIDENTIFIER + "=?", new String[] {String.valueOf(passtypeidentifier)},
                    null,null,FIELD_PASSTYPE+" ASC",null);

            // The list stays null unless at least one row is found.
            List<PassModel> passModels=null;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    passModels = new ArrayList<>();
                    do{
                        PassModel passModel=readCursortoPassmodel(cursor);
                        passModels.add(passModel);
                    }while (cursor.moveToNext());

                }
            }

            cursor.close();
            database.close();

            return  passModels;
        }catch (Exception ex){
            return  null;
        }
    }

    /**
     * Like SelectPassTypeIdentifier, but grouped by webServiceURL, so it returns one pass per
     * distinct URL. Three matching passes that share two URLs give two models. SQLite picks which
     * row of each group supplies the other columns.
     */
    public List<PassModel> SelectPassTypeIdentifierGroupByWebServideURL(String passtypeidentifier){
        try{
            SQLiteDatabase database = getReadableDatabase();

            // The fifth argument of query is GROUP BY, and the seventh is ORDER BY.
            Cursor cursor = database.query(TABLE_PASS, new String[] { "*"},
                    FIELD_PASSTYPEIDENTIFIER + "=?", new String[] {passtypeidentifier},
                    FIELD_WEBSERVICEURL,null,FIELD_PASSTYPE+" ASC",null);

            List<PassModel> passModels=null;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    passModels = new ArrayList<>();
                    do{
                        PassModel passModel=readCursortoPassmodel(cursor);
                        passModels.add(passModel);
                    }while (cursor.moveToNext());

                }
            }

            cursor.close();
            database.close();

            return  passModels;
        }catch (Exception ex){
            return  null;
        }
    }

    /**
     * Builds "SELECT * FROM table_pass", adds " WHERE passtype=?" when passType is non-empty, then
     * appends strSQI as raw SQL. For ("boardingPass", " ORDER BY createddate") the query is "...
     * WHERE passtype=? ORDER BY createddate". When passType is "", a filtering suffix must bring
     * its own " WHERE". A null argument throws inside the try and the method returns null.
     */
    public List<PassModel> SelectPassType(String passType, String strSQI){
        try{
            List<PassModel> passModels = new ArrayList<>();
            String strSQL = "SELECT * FROM "+ TABLE_PASS;
            String[] selectionArgs = null;
            // The pass type is bound as a parameter; only strSQI is spliced into the text.
            if(!passType.equals("")){
                strSQL += " WHERE "+ FIELD_PASSTYPE+ "=?";
                selectionArgs = new String[]{passType};
            }

            // Without a leading space the suffix merges with the preceding word, as in
            // SelecAlltPass.
            if(!strSQI.equals("")){
                strSQL += strSQI;
            }
            SQLiteDatabase database = getReadableDatabase();

            // selectionArgs stays null when no placeholder was added, which rawQuery accepts.
            Cursor cursor = database.rawQuery(strSQL,selectionArgs);

            MyLog.w("strSQL",strSQL);
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    do{
                        PassModel passModel = readCursortoPassmodel(cursor);
                        passModels.add(passModel);
                    } while (cursor.moveToNext());
                }
            }

            cursor.close();
            database.close();

            return  passModels;
        }catch (Exception ex){
            return  null;
        }
    }

    /**
     * Returns the passes whose categoryid equals the given title. The list is empty when there are
     * none and null on error.
     */
    public List<PassModel> SelectPassCategory(String category_id){
        try{
            List<PassModel> passModels = new ArrayList<>();
            SQLiteDatabase database = getReadableDatabase();

            Cursor cursor = database.query(TABLE_PASS, new String[] { "*"},
                    FIELD_CATEGORYID + "=?", new String[] {String.valueOf(category_id)}, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do{
                        PassModel passModel=readCursortoPassmodel(cursor);
                        passModels.add(passModel);
                    } while (cursor.moveToNext());

                }
            }

            cursor.close();
            database.close();

            return  passModels;
        }catch (Exception ex){
            return  null;
        }
    }

    /**
     * Matches the keyword anywhere inside six columns: header, logo text, primary, auxiliary,
     * organization name and secondary. The result is null, not empty, when nothing matches. GROUP
     * BY pass_id keeps each pass once even if several columns match, although pass_id is already
     * unique.
     */
    public List<PassModel> SelectPassfromKeyword(String keyword ){
        try{

            String strSql ="SELECT * FROM "+TABLE_PASS + " WHERE headeerFields LIKE ? OR logoText LIKE ?"
                            +" OR primaryFields LIKE ? OR AUXFields LIKE ?"
                            +" OR organizationname LIKE ? OR secondaryFields LIKE ? GROUP BY "+FIELD_PASS_ID ;
            // "%" on both sides makes a substring search; "gate" becomes "%gate%". SQLite LIKE
            // ignores case for ASCII letters, and any % or _ inside the keyword also acts as a
            // wildcard.
            String pattern = "%" + keyword + "%";

            MyLog.w(TAG,"sql : "+strSql);

            SQLiteDatabase database =  getReadableDatabase();

            // The same pattern is bound to all six placeholders in order.
            Cursor cursor = database.rawQuery(strSql,
                    new String[]{pattern, pattern, pattern, pattern, pattern, pattern});
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    List<PassModel> passModels = new ArrayList<>();
                    do {
                        PassModel passModel = readCursortoPassmodel(cursor);
                        passModels.add(passModel);
                    } while (cursor.moveToNext());

                    cursor.close();
                    database.close();

                    return passModels;
                }else {
                    cursor.close();
                    database.close();
                    // An empty result gives null here, unlike SelecAlltPass, which returns an
                    // empty list.
                    return null;
                }

            }else {
                cursor.close();
                database.close();

                return null;
            }

        }catch (Exception ex){
            return null;
        }
    }



    /**
     * Selects passes whose serial number is in the given list and that have the given type
     * identifier. The list text is spliced into the SQL as given and must include its parentheses
     * and quotes. The result is null when nothing matches.
     */
    public List<PassModel> SelectPassTypeIdentifierANDSerialNumber(String serialnumber, String PasstypeIdentifier){
        try {
            SQLiteDatabase database = getReadableDatabase();

            // serialnumber is a ready-made "IN" list, e.g. ('a','b')
            String strSQL = "SELECT * FROM "+ TABLE_PASS + " WHERE " + FIELD_SERIALNUMBER
                    + " IN " + serialnumber
                    + " AND " + FIELD_PASSTYPEIDENTIFIER + " = ?";
            MyLog.w(TAG,"SQL : "+strSQL);

            // Only the type identifier is a bound parameter.
            Cursor cursor = database.rawQuery(strSQL,new String[]{String.valueOf(PasstypeIdentifier)});
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    List<PassModel> passModels = new ArrayList<>();
                    do {
                        PassModel passModel = readCursortoPassmodel(cursor);
                        passModels.add(passModel);
                    } while (cursor.moveToNext());

                    cursor.close();
                    database.close();

                    return passModels;
                }else {
                    cursor.close();
                    database.close();
                    return null;
                }

            }else {
                cursor.close();
                database.close();

                return null;
            }
        }catch (Exception ex){
            return null;
        }
    }


    /**
     * Returns passes whose locationFields text is not empty, or null when there are none.
     */
    public List<PassModel> SelectPassFromLocationFields(){
        try {
            SQLiteDatabase database = getReadableDatabase();

            // Rows where the column is NULL are also left out, because NULL != '' evaluates to
            // NULL rather than true.
            String strSQL = "SELECT * FROM "+ TABLE_PASS + " WHERE "+ FIELD_LOCATION_FIELDS +" != ''";
            MyLog.w(TAG,"SQL : "+strSQL);

            Cursor cursor = database.rawQuery(strSQL,null);
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    List<PassModel> passModels = new ArrayList<>();
                    do {
                        PassModel passModel = readCursortoPassmodel(cursor);
                        passModels.add(passModel);
                    } while (cursor.moveToNext());

                    cursor.close();
                    database.close();

                    return passModels;
                }else {
                    cursor.close();
                    database.close();
                    return null;
                }
            }else {
                cursor.close();
                database.close();

                return null;
            }
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Builds a PassModel from the cursor's current row. It looks each column up by name, so it
     * works whatever the physical column order, but the cursor must include every table_pass
     * column: a missing name gives index -1 and the read throws. Callers position the cursor
     * before calling.
     */
    private PassModel readCursortoPassmodel(Cursor cursor){
        PassModel passModel=new PassModel();
        // The by-name lookups are what let columns appended by onUpgrade be read the same way as
        // columns from CREATE_TABLE_PASS.
        passModel.setPass_id(cursor.getString(cursor.getColumnIndex(FIELD_PASS_ID)));
        passModel.setSerialnumber(cursor.getString(cursor.getColumnIndex(FIELD_SERIALNUMBER)));
        passModel.setPasstype(cursor.getString(cursor.getColumnIndex(FIELD_PASSTYPE)));
        passModel.setCreatedDate(cursor.getString(cursor.getColumnIndex(FIELD_CREATEDATE)));
        passModel.setUpdatedDate(cursor.getString(cursor.getColumnIndex(FIELD_UPDATEDATE)));
        passModel.setCategoryId(cursor.getString(cursor.getColumnIndex(FIELD_CATEGORYID)));
        passModel.setOrganizationname(cursor.getString(cursor.getColumnIndex(FIELD_ORGANIZATIONNAME)));
        passModel.setGroupingidentifier(cursor.getString(cursor.getColumnIndex(FIELD_GROUPINGIDENTIFIER)));
        passModel.setDescription(cursor.getString(cursor.getColumnIndex(FIELD_DESCRIPTION)));
        passModel.setForegroundcolor(cursor.getInt(cursor.getColumnIndex(FIELD_FOREGROUNDCOLOR)));
        passModel.setBackgroundcolor(cursor.getInt(cursor.getColumnIndex(FIELD_BACKGROUNDCOLOR)));
        passModel.setLabelcolor(cursor.getInt(cursor.getColumnIndex(FIELD_LABELCOLOR)));
        passModel.setLogoText(cursor.getString(cursor.getColumnIndex(FIELD_LOGOTEXT)));

        if(cursor.getString(cursor.getColumnIndex(FIELD_ASSOCIATEDPLAYIDENTIFIER))!=null) {
            MyLog.w(TAG, "NOT NULL : " + cursor.getString(cursor.getColumnIndex(FIELD_ASSOCIATEDPLAYIDENTIFIER)));
        }else {
            MyLog.w(TAG,"NULL");
        }
        passModel.setAssociatedplayidentifiers(cursor.getString(cursor.getColumnIndex(FIELD_ASSOCIATEDPLAYIDENTIFIER)));
        passModel.setPasstypeidentifier(cursor.getString(cursor.getColumnIndex(FIELD_PASSTYPEIDENTIFIER)));
        passModel.setTeamidentifier(cursor.getString(cursor.getColumnIndex(FIELD_TEAMIDENTIFIER)));
        passModel.setFormatversion(cursor.getString(cursor.getColumnIndex(FIELD_FORMATVERSION)));
        passModel.setAuthenticationtoken(cursor.getString(cursor.getColumnIndex(FIELD_AUTHENTICATIONTOKEN)));
        // Flags are read as 0 meaning false and anything else true, mirroring the 1/0 written by
        // the insert and update methods.
        if(cursor.getInt(cursor.getColumnIndex(FIELD_IS_MULTI_LANG)) == 0){
            passModel.setIs_multi_lang(false);
        }else {
            passModel.setIs_multi_lang(true);
        }
        if (cursor.getInt(cursor.getColumnIndex(FIELD_IS_AUTO_UPDATE)) == 0) {
            passModel.setIs_auto_update(false);
        } else {
            passModel.setIs_auto_update(true);
        }

        if (cursor.getInt(cursor.getColumnIndex(FIELD_IS_ALLOW_NOTIFICATION)) == 0) {
            passModel.setIs_allow_notification(false);
        } else {
            passModel.setIs_allow_notification(true);
        }

        if (cursor.getInt(cursor.getColumnIndex(FIELD_IS_SUGGEST_LOCK_SCREEN)) == 0) {
            passModel.setIs_suggest_lock_screen(false);
        } else {
            passModel.setIs_suggest_lock_screen(true);
        }

        passModel.setTransitType(cursor.getString(cursor.getColumnIndex(FIELD_TRANSITTYPE)));
        passModel.setPath_file(cursor.getString(cursor.getColumnIndex(FIELD_PATH_FILE)));
        MyLog.w(TAG,"voided : "+cursor.getInt(cursor.getColumnIndex(FIELD_VOIDED)));
        if(cursor.getInt(cursor.getColumnIndex(FIELD_VOIDED)) == 0){
            passModel.setVoided(false);
        }else {
            passModel.setVoided(true);
        }
        MyLog.w(TAG,"voided : "+passModel.getVoided());
        passModel.setExpirationDate(cursor.getString(cursor.getColumnIndex(FIELD_EXPIRATIONDATE)));
        if(cursor.getInt(cursor.getColumnIndex(FIELD_SHARINGPROGIBITED)) == 0){
            passModel.setSharingProhibited(false);
        }else {
            passModel.setSharingProhibited(true);
        }
        passModel.setWebServiceURL(cursor.getString(cursor.getColumnIndex(FIELD_WEBSERVICEURL)));
        passModel.setHeadeerFields(cursor.getString(cursor.getColumnIndex(FIELD_HEADER_FIELDS)));
        passModel.setAUXFields(cursor.getString(cursor.getColumnIndex(FIELD_AUX_FIELDS)));
        passModel.setPrimaryFields(cursor.getString(cursor.getColumnIndex(FIELD_PRIMARY_FIELDS)));
        passModel.setSecondaryFields(cursor.getString(cursor.getColumnIndex(FIELD_SECONDARY_FIELDS)));
        passModel.setBackFields(cursor.getString(cursor.getColumnIndex(FIELD_BACK_FIELDS)));
        passModel.setBarcode(cursor.getString(cursor.getColumnIndex(FIELD_BARCODE_FIELFS)));
        passModel.setLocationFields(cursor.getString(cursor.getColumnIndex(FIELD_LOCATION_FIELDS)));
        passModel.setBeaconFields(cursor.getString(cursor.getColumnIndex(FIELD_BEACON_FIELDS)));
        // getBlob gives null for passes without an image, which is every pass until UpdatePassImg
        // runs.
        passModel.setPass_img(cursor.getBlob(cursor.getColumnIndex(FIELD_PASS_IMG)));

        return  passModel;
    }



        /**
         * Placeholder pass used by SelectPass when no row is found or an error occurs: empty
         * strings, zero colours, false flags and a null image. is_allow_notification and the
         * field-group, barcode, beacon and location texts are not set here and keep whatever value
         * a new PassModel starts with.
         */
        private PassModel  getNulPassModel(){
        PassModel passModel=new PassModel();
        passModel.setPass_id("");
        passModel.setSerialnumber("");
        passModel.setPasstype("");
        passModel.setCreatedDate("");
        passModel.setUpdatedDate("");
        passModel.setCategoryId("");
        passModel.setOrganizationname("");
        passModel.setGroupingidentifier("");
        passModel.setDescription("");
        passModel.setForegroundcolor(0);
        passModel.setBackgroundcolor(0);
        passModel.setLabelcolor(0);
        passModel.setLogoText("");
        passModel.setAssociatedplayidentifiers("");
        passModel.setPasstypeidentifier("");
        passModel.setTeamidentifier("");
        passModel.setFormatversion("");
        passModel.setAuthenticationtoken("");
        passModel.setIs_multi_lang(false);
        passModel.setIs_auto_update(false);
        passModel.setIs_suggest_lock_screen(false);

        passModel.setTransitType("");
        passModel.setPath_file("");
        passModel.setVoided(false);
        passModel.setExpirationDate("");
        passModel.setSharingProhibited(false);
        passModel.setWebServiceURL("");
        passModel.setPass_img(null);

        return  passModel;
    }

    /**
     * Counts the passes of one pass type. COUNT(passtype) skips NULLs, but the WHERE already
     * excludes them, so the count equals the number of matching rows. A failure also returns 0.
     */
    public  Integer SelectPassTypeCount(String passtype){
        try {
            int count = 0;
            SQLiteDatabase database =  getReadableDatabase();
            // The count is the only column, so it is read from position 0.
            String strSql ="SELECT COUNT("+FIELD_PASSTYPE+") FROM "+TABLE_PASS +" WHERE "+ FIELD_PASSTYPE+"=?" ;
            Cursor cursor = database.rawQuery(strSql,new String[]{String.valueOf(passtype)});
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    count = cursor.getInt(0);
                }
            }
            cursor.close();
            database.close();

            return count;
        }catch (Exception ex){
            return  0;
        }
    }

    /**
     * Returns the header field rows of a pass, reading positions 0 to 5 (id, label, value, key,
     * textAlignment, changeMessage); the pass_id column is not read. The list is empty when there
     * are none and null on error.
     */
    public List<PassFieldsModel> SelectPassHHeaderFields(String pass_id){
        try {
            List<PassFieldsModel> passFieldsModels = new ArrayList<>();
            SQLiteDatabase database = getReadableDatabase();

            Cursor cursor = database.query(TABLE_PASS_HEADERFIELDS, new String[]{"*"},
                    FIELD_PASS_ID + "=?", new String[]{String.valueOf(pass_id)}, null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        PassFieldsModel passFieldsModel = new PassFieldsModel();
                        // Positional reads tie this method to the column order in
                        // CREATE_TABLE_PASS_HEADERFIELDS.
                        passFieldsModel.setFields_id(cursor.getInt(0));
                        passFieldsModel.setLabel(cursor.getString(1));
                        passFieldsModel.setValue(cursor.getString(2));
                        passFieldsModel.setKey(cursor.getString(3));
                        passFieldsModel.setTextAlignment(cursor.getString(4));
                        passFieldsModel.setChangeMessage(cursor.getString(5));

                        passFieldsModels.add(passFieldsModel);
                    } while (cursor.moveToNext());

                }
            }

            cursor.close();
            database.close();

            return  passFieldsModels;
        }catch (Exception ex){

            return  null;
        }
    }
    /**
     * Returns 0 or 1, because category_title is the primary key. An error also returns 0, so a
     * failure looks like a missing category.
     */
    public  int SelectCountCatehory(String category_title){
        try {
            SQLiteDatabase database = getReadableDatabase();

            String strSQL = "SELECT COUNT(category_title) FROM "+ TABLE_PASS_CATEGORY + " WHERE category_title=?" ;


            Cursor cursor = database.rawQuery(strSQL,new String[]{String.valueOf(category_title)});
            int count =0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            }

            cursor.close();
            database.close();
            MyLog.w(TAG,"Count : "+count);
            return  count;
        }catch (Exception ex){
            return  0;
        }
    }


    /**
     * Returns the category with this exact title, or null when it is absent or on error. Only the
     * title column exists, so it is read at position 0.
     */
    public PassCategory SelectCategory(String category_title){
        try {
            SQLiteDatabase database = getReadableDatabase();

            Cursor cursor = database.query(TABLE_PASS_CATEGORY, new String[]{"*"},
                    "category_title" + "=?", new String[]{String.valueOf(category_title)}, null, null, null, null);

            PassCategory passCategory = null;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    passCategory = new PassCategory(cursor.getString(0));
                }
            }

            cursor.close();
            database.close();

            return  passCategory;
        }catch (Exception ex){
            return  null;
        }
    }

    /**
     * Lists every category. With no ORDER BY, the order is whatever SQLite returns. The list is
     * empty when there are none and null on error.
     */
    public ArrayList<PassCategory> SelectAllCategory(){
        try {
            ArrayList<PassCategory> passCategories=new ArrayList<>();
            SQLiteDatabase database = getReadableDatabase();

            String strSQL = "SELECT * FROM "+ TABLE_PASS_CATEGORY;

            Cursor cursor = database.rawQuery(strSQL,null);
            PassCategory passCategory = null;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        passCategory = new PassCategory(cursor.getString(0));
                        passCategories.add(passCategory);
                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
            database.close();

            return  passCategories;
        }catch (Exception ex){
            return  null;
        }
    }


    /**
     * Returns every location row of every pass. Coordinates are stored as text and parsed here, so
     * a single row with null or unparseable coordinate text makes the whole call return null
     * rather than a shorter list.
     */
    public List<PassLocationModel> SelectAllPassLocationFields(){
        try {
            List<PassLocationModel> passLocationModel = new ArrayList<>();
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT  * FROM " + TABLE_PASS_LOCATIONFIELDS,null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        PassLocationModel locationModel=new PassLocationModel();
                        locationModel.setLocation_id(cursor.getInt(0));
                        // Positions 1, 2 and 3 are latitude, longitude and altitude, matching
                        // CREATE_TABLE_PASS_LOCATIONFIELDS.
                        locationModel.setLatitude(Double.parseDouble(cursor.getString(1)));
                        locationModel.setLongitude(Double.parseDouble(cursor.getString(2)));
                        locationModel.setAltitude(Double.parseDouble(cursor.getString(3)));
                        locationModel.setLocation_relevant_text(cursor.getString(4));
                        locationModel.setPass_id(cursor.getString(5));
                        passLocationModel.add(locationModel);
                    } while (cursor.moveToNext());

                }
            }

            cursor.close();
            database.close();

            return  passLocationModel;
        }catch (Exception ex){
            return  null;
        }

    }


    /**
     * Same parsing as SelectAllPassLocationFields, limited to one pass. The number of rows found
     * is logged before returning.
     */
    public List<PassLocationModel> SelectPassLocationFields(String pass_id) {
        try {
            List<PassLocationModel> passLocationModels = new ArrayList<>();

            SQLiteDatabase database = getReadableDatabase();

            Cursor cursor = database.query(TABLE_PASS_LOCATIONFIELDS, new String[]{"*"},
                    FIELD_PASS_ID + "=?", new String[]{String.valueOf(pass_id)},null,null,null,null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        PassLocationModel locationModel = new PassLocationModel();
                        locationModel.setLocation_id(cursor.getInt(0));
                        locationModel.setLatitude(Double.parseDouble(cursor.getString(1)));
                        locationModel.setLongitude(Double.parseDouble(cursor.getString(2)));
                        locationModel.setAltitude(Double.parseDouble(cursor.getString(3)));
                        locationModel.setLocation_relevant_text(cursor.getString(4));
                        locationModel.setPass_id(cursor.getString(5));

                        passLocationModels.add(locationModel);
                    } while (cursor.moveToNext());
                }
            }
            MyLog.w(TAG, "locationFields : " + passLocationModels.size());
            cursor.close();
            database.close();

            return passLocationModels;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns 1 if the pending location table holds any row and 0 if it is empty or the query
     * fails.
     */
    public int SelectLocationPending(){
        try {
            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM "+ TABLE_PASS_PENDING_LOCATION,null);

            int result = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    result = 1;
                }
            }

            cursor.close();
            database.close();

            return  result;
        }catch (Exception ex){
            return  0;
        }
    }

    /**
     * Generic two-column insert: id goes into the column named idField and pass_id into the column
     * named locationIDField. For example, (TABLE_PASS_PENDING_BEACON,
     * FIELD_BEACON_UUID_OF_TABLE_PENDING, FIELD_PASS_ID, uuid, passId) stores the UUID in
     * Beacon_uuid and the pass in pass_id. It returns the rowid, or -1.
     */
    public long InsertPendingIntent(String tableName,String idField,String locationIDField, String id,String pass_id){
        try{
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put(idField, id);
            contentValues.put(locationIDField, pass_id);

            long result= database.insert(tableName,null,contentValues);
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Returns 1 if any row in tableName has field equal to value, otherwise 0; errors also give 0.
     * The table and column names are spliced into the SQL, so they must be real names, such as the
     * public constants above.
     */
    public long  SelectPendingIntent(String value,String tableName,String field){
        try{
            SQLiteDatabase database = getReadableDatabase();

            String strSQL= "SELECT * FROM "+tableName + " WHERE " +field+" = ?";
            Cursor cursor = database.rawQuery(strSQL,new String[]{String.valueOf(value)});
            long result = 0;
            if(cursor!= null ){
                if(cursor.moveToFirst()){
                    result = 1;
                }
            }
            cursor.close();
            database.close();

            return result;
        }catch (Exception ex){
            return  0;
        }
    }

    /**
     * Like SelectPendingIntent, but the row must also belong to pass_id, so the same beacon or
     * location pending for a different pass does not count.
     */
    public long  SelectPendingIntentByPassId(String value,String tableName,String field, String pass_id){
        try{
            SQLiteDatabase database = getReadableDatabase();
            String strSQL= "SELECT * FROM " +tableName + " WHERE " +field+" = ?" +
                    " AND "+ FIELD_PASS_ID + " = ?";

            Cursor cursor = database.rawQuery(strSQL,new String[]{String.valueOf(value), String.valueOf(pass_id)});
            long result = 0;
            if(cursor!= null ){
                if(cursor.moveToFirst()){
                    result = 1;
                }
            }
            cursor.close();
            database.close();

            return result;
        }catch (Exception ex){
            return  0;
        }
    }


    /**
     * Deletes every row of tableName whose fieldID column equals the given value and returns how
     * many were removed. Despite the parameter name, any column and value can be passed.
     */
    public long DeletePendingIntent(String location_id, String tableName, String fieldID){
        try {
            SQLiteDatabase database = getWritableDatabase();
            long result = database.delete(tableName, fieldID+ " = ?", new String[]{location_id});
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Deletes only the rows that match both the value in fieldID and the pass. Other passes'
     * pending rows for the same id stay.
     */
    public long DeletePendingIntentByPassID(String location_id, String tableName, String fieldID , String pass_id){
        try {
            SQLiteDatabase database = getWritableDatabase();
            long result = database.delete(tableName, fieldID+ " = ?" +" AND "+ FIELD_PASS_ID + " = ?", new String[]{location_id,pass_id});
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Clears every pending row of one pass in the given table and returns the number removed.
     */
    public long DeletePendingIntentOnlyPassID(String tableName, String pass_id){
        try {
            SQLiteDatabase database = getWritableDatabase();
            long result = database.delete(tableName, FIELD_PASS_ID + " = ?", new String[]{pass_id});
            database.close();
            return result;
        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Lists each distinct webServiceURL once. Passes without a URL contribute a single null entry,
     * because DISTINCT treats all NULLs as one value.
     */
    public ArrayList<String> SelectWebServiceUrl(){
        try {
            ArrayList<String> strings = new ArrayList<>();
            SQLiteDatabase database = getReadableDatabase();
            String strSQL = "SELECT DISTINCT "+ FIELD_WEBSERVICEURL+" FROM "+ TABLE_PASS;
            Cursor cursor = database.rawQuery(strSQL,null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        strings.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
            database.close();
            return strings;

        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Scans every stored location and returns those less than 200 metres from the given point;
     * altitude is ignored. The list is empty when none are near and null on error. The cost grows
     * with the total number of location rows, since no index or bounding box narrows the scan.
     */
    public List<PassLocationModel> findPassFromLocaiton(double lat_search,double lng_search) {
        try {
            List<PassLocationModel> passLocationModels = new ArrayList<>();
            SQLiteDatabase database = getReadableDatabase();
            String SQL = "SELECT * FROM "+ TABLE_PASS_LOCATIONFIELDS;
            Cursor cursor = database.rawQuery(SQL,null);
            if(cursor !=null){
                if(cursor.moveToFirst()){
                    do{
                        // getDouble converts the stored text back to a number; for example,
                        // "13.75" reads as 13.75.
                        double lat = cursor.getDouble(1);
                        double lng = cursor.getDouble(2);
                        MyLog.w(TAG, "Lat : " + lat_search + " Lng : " + lng_search);
                        MyLog.w(TAG, "Lat : " + lat + " Lng : " + lng);

                        Location center = new Location("Start");
                        center.setLatitude(lat_search);
                        center.setLongitude(lng_search);
                        Location point = new Location("End");
                        point.setLatitude(lat);
                        point.setLongitude(lng);
                        // distanceTo gives the approximate distance in metres over the earth's
                        // surface. One thousandth of a degree of latitude is about 111 m, so it
                        // passes the check, while two thousandths, about 222 m, does not.
                        float result = center.distanceTo(point);
                        MyLog.w(TAG, "distance : " + result);
                        // The limit is strict: a point at exactly 200 m is excluded.
                        if (result < 200) {
                            MyLog.w(TAG, "distance < 200");
                            PassLocationModel passLocationModel = new PassLocationModel();
                            passLocationModel.setLocation_id(cursor.getInt(0));
                            passLocationModel.setLatitude(cursor.getDouble(1));
                            passLocationModel.setLongitude(cursor.getDouble(2));
                            passLocationModel.setAltitude(cursor.getDouble(3));
                            passLocationModel.setLocation_relevant_text(cursor.getString(4));
                            passLocationModel.setPass_id(cursor.getString(5));
                            passLocationModels.add(passLocationModel);
                        }

                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
            database.close();
            return  passLocationModels;
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Changes only the created date, updated date, category and transit type of a pass. It returns
     * the number of rows changed, so 0 means the pass_id is unknown.
     */
    public long UpdatePass(PassModel passModel){
        try {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put(FIELD_CREATEDATE, passModel.getCreatedDate());
            contentValues.put(FIELD_UPDATEDATE, passModel.getUpdatedDate());
            contentValues.put(FIELD_CATEGORYID, passModel.getCategoryId());
            contentValues.put(FIELD_TRANSITTYPE, passModel.getTransitType());
            int resultTransitType =  database.update(TABLE_PASS, contentValues, FIELD_PASS_ID + " = ?",
                    new String[] { String.valueOf(passModel.getPass_id())});

            database.close();
            return resultTransitType;


        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Stores the image bytes for one pass and returns the number of rows changed. A later
     * UpdatePassFromnewPass sets the image back to null.
     */
    public long UpdatePassImg(String pass_id, byte[] pass_img){
        try {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put(FIELD_PASS_IMG, pass_img);
            int resultTransitType =  database.update(TABLE_PASS, contentValues, FIELD_PASS_ID + " = ?",
                    new String[] { pass_id});

            database.close();
            return resultTransitType;


        }catch (Exception ex){
            return  -1;
        }
    }


    /**
     * Writes only the auto-update, notification and lock-screen flags of a pass, as 1 or 0, and
     * returns the number of rows changed.
     */
    public long  UpdatePassIs_Auto_update_suggest(PassModel passModel){
        try {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            if (passModel.getIs_auto_update()) {
                contentValues.put(FIELD_IS_AUTO_UPDATE, 1);

            } else {
                contentValues.put(FIELD_IS_AUTO_UPDATE, 0);
            }

            if (passModel.getIs_allow_notification()) {
                contentValues.put(FIELD_IS_ALLOW_NOTIFICATION, 1);


            } else {
                contentValues.put(FIELD_IS_ALLOW_NOTIFICATION, 0);


            }

            if (passModel.getIs_suggest_lock_screen()) {
                contentValues.put(FIELD_IS_SUGGEST_LOCK_SCREEN, 1);


            } else {
                contentValues.put(FIELD_IS_SUGGEST_LOCK_SCREEN, 0);


            }

            int resultTransitType =  database.update(TABLE_PASS, contentValues, FIELD_PASS_ID + " = ?",
                    new String[] { String.valueOf(passModel.getPass_id())});

            database.close();
            return resultTransitType;


        }catch (Exception ex){
            return  -1;
        }
    }

    /**
     * Removes a pass row and then its rows in every child and pending table. Category rows are
     * kept.
     */
    public long DeletePass(String pass_id) {
        try {
            SQLiteDatabase database = getWritableDatabase();


            // Each delete is its own statement. If one throws, the earlier ones have already taken
            // effect and the method returns -1.
            database.delete(TABLE_PASS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_HEADERFIELDS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_AUXFIELDS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_PRIMARYFIELDS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_SECONDARYFIELDS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_BACKFIELDS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_LOCATIONFIELDS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_BARCODE, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_BEACON, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_PENDING_LOCATION, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_PENDING_BEACON, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.close();
            // The result is 1 whether or not anything was deleted, so an unknown pass_id also
            // returns 1.
            return  1;
        } catch (Exception ex) {
            return -1;
        }

    }

    /**
     * Clears the same child and pending tables as DeletePass but leaves the table_pass row in
     * place, so the pass itself and its image survive.
     */
    public long DeletePassOfUpdatePass(String pass_id) {
        try {
            SQLiteDatabase database = getWritableDatabase();


            database.delete(TABLE_PASS_HEADERFIELDS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_AUXFIELDS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_PRIMARYFIELDS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_SECONDARYFIELDS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_BACKFIELDS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_LOCATIONFIELDS, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_BARCODE, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_BEACON, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_PENDING_LOCATION, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.delete(TABLE_PASS_PENDING_BEACON, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});
            database.close();
            return  1;
        } catch (Exception ex) {
            return -1;
        }

    }


    /**
     * Deletes one pass's rows from a single table and returns the count, or -1 after printing the
     * stack trace. UpdatePassFromnewPass uses it to clear beacon rows before writing them again.
     */
    private long DelDataTable(String TableName, String pass_id) {
        long result = 0;
            try {
            SQLiteDatabase database = getWritableDatabase();
            result = database.delete(TableName, FIELD_PASS_ID + " = ?", new String[]{String.valueOf(pass_id)});

        } catch (Exception ex) {
                ex.printStackTrace();
                return -1;
            }
        return result;

    }

    /**
     * Passing null as the where clause deletes every row of strTable. delete then returns the
     * number of rows removed.
     */
    public long DelectPending(String strTable){
        long result = 0;
        try {
            SQLiteDatabase database = getReadableDatabase();
            // The table name is used as given, so any table in this database can be emptied
            // through this method.
            result = database.delete(strTable,null,null);
            MyLog.w(TAG,"Database delete "+strTable);

            database.close();
            return result;

        } catch (Exception ex) {
            MyLog.w(TAG,"Database delete Error");
            return -1;
        }
    }

    /**
     * Returns true if any row of strTable has field equal to location_id, logging each such row's
     * positions 0 and 1. It returns false when there is no match and on error.
     */
    public boolean findNotification(int location_id,String strTable,String field) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            Cursor cursor = database.query(strTable, new String[]{"*"},
                    field+ "=?", new String[]{String.valueOf(location_id)},null,null,null,null);

            boolean result = false;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        MyLog.w(TAG, "Penfing ID : " + cursor.getInt(0));
                        MyLog.w(TAG, "Pass ID : " + cursor.getString(1));
                    } while (cursor.moveToNext());
                    result = true;
                }
            }
            cursor.close();
            database.close();
            return result;

        } catch (Exception ex) {
            MyLog.w(TAG,"Exception");
            return  false;
        }
    }

    /**
     * Returns the beacon rows whose UUID, major and minor all equal the given strings exactly.
     * Because values are stored as text, major "1" does not match "01". The list is empty when
     * none match and null on error.
     */
    public List<PassBeaconModel> findBeacon(String proximityUUID,String major,String minor){
        try{
            List<PassBeaconModel> passLocationModels = new ArrayList<>();
            SQLiteDatabase database = getReadableDatabase();
            String SQL;
            SQL = "SELECT * FROM "+ TABLE_PASS_BEACON+
            " WHERE  proximityUUID = ? AND ";
            SQL += " major = ? AND ";
            SQL += " minor = ?";

            // String.valueOf turns a null argument into the text "null", so a null major matches
            // only rows storing that text.
            Cursor cursor = database.rawQuery(SQL,new String[]{String.valueOf(proximityUUID),
                    String.valueOf(major), String.valueOf(minor)});
            if(cursor !=null){
                if(cursor.moveToFirst()){
                    do{
                        PassBeaconModel passBeaconModel = new PassBeaconModel();
                        passBeaconModel.setBeacon_id(cursor.getInt(0));
                        passBeaconModel.setProximityUUID(cursor.getString(1));
                        passBeaconModel.setMajor(cursor.getString(2));
                        passBeaconModel.setMinor(cursor.getString(3));
                        passBeaconModel.setRelevantText(cursor.getString(4));
                        passBeaconModel.setPass_id(cursor.getString(5));
                        passLocationModels.add(passBeaconModel);
                    }while (cursor.moveToNext());
                }
            }

            cursor.close();
            database.close();
            return  passLocationModels;
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Empties all twelve tables, categories included, but keeps the tables themselves.
     * AUTOINCREMENT counters are not reset, so ids of new child rows continue after the highest
     * ever used.
     */
    public long DeleteAllPass(){
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.execSQL("delete from " + TABLE_PASS);
            database.execSQL("delete from " + TABLE_PASS_HEADERFIELDS);
            database.execSQL("delete from " + TABLE_PASS_AUXFIELDS);
            database.execSQL("delete from " + TABLE_PASS_PRIMARYFIELDS);
            database.execSQL("delete from " + TABLE_PASS_SECONDARYFIELDS);
            database.execSQL("delete from " + TABLE_PASS_BACKFIELDS);
            database.execSQL("delete from " + TABLE_PASS_LOCATIONFIELDS);
            database.execSQL("delete from " + TABLE_PASS_BARCODE);
            database.execSQL("delete from " + TABLE_PASS_BEACON);
            database.execSQL("delete from " + TABLE_PASS_PENDING_LOCATION);
            database.execSQL("delete from " + TABLE_PASS_PENDING_BEACON);
            database.execSQL("delete from " + TABLE_PASS_CATEGORY);
            database.close();
            return 1;
        }catch (Exception ex){
            return -1;
        }
    }

    /**
     * Overwrites every table_pass column except pass_id with the model's values and returns the
     * number of rows changed: 0 for an unknown pass, -1 on error. Child tables other than beacons
     * are not touched here.
     */
    public long UpdatePassFromnewPass(PassModel passModel) {
        try{

            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put(FIELD_SERIALNUMBER, passModel.getSerialnumber());
            contentValues.put(FIELD_PASSTYPE, passModel.getPasstype());
            contentValues.put(FIELD_CREATEDATE, passModel.getCreatedDate());
            contentValues.put(FIELD_UPDATEDATE, passModel.getUpdatedDate());
            contentValues.put(FIELD_CATEGORYID, passModel.getCategoryId());
            contentValues.put(FIELD_ORGANIZATIONNAME, passModel.getOrganizationname());
            contentValues.put(FIELD_GROUPINGIDENTIFIER, passModel.getGroupingidentifier());
            contentValues.put(FIELD_DESCRIPTION, passModel.getDescription());
            contentValues.put(FIELD_FOREGROUNDCOLOR, passModel.getForegroundcolor());
            contentValues.put(FIELD_BACKGROUNDCOLOR, passModel.getBackgroundcolor());
            contentValues.put(FIELD_LABELCOLOR, passModel.getLabelcolor());
            contentValues.put(FIELD_LOGOTEXT, passModel.getLogoText());
            contentValues.put(FIELD_ASSOCIATEDPLAYIDENTIFIER, passModel.getAssociatedplayidentifiers());
            contentValues.put(FIELD_PASSTYPEIDENTIFIER, passModel.getPasstypeidentifier());
            contentValues.put(FIELD_TEAMIDENTIFIER, passModel.getTeamidentifier());
            contentValues.put(FIELD_FORMATVERSION, passModel.getFormatversion());
            contentValues.put(FIELD_AUTHENTICATIONTOKEN, passModel.getAuthenticationtoken());
            if (passModel.getIs_multi_lang()) {
                contentValues.put(FIELD_IS_MULTI_LANG, 1);
            } else {
                contentValues.put(FIELD_IS_MULTI_LANG, 0);
            }
            if (passModel.getIs_auto_update()) {
                contentValues.put(FIELD_IS_AUTO_UPDATE, 1);
            } else {
                contentValues.put(FIELD_IS_AUTO_UPDATE, 0);
            }

            if (passModel.getIs_allow_notification()) {
                contentValues.put(FIELD_IS_ALLOW_NOTIFICATION, 1);
            } else {
                contentValues.put(FIELD_IS_ALLOW_NOTIFICATION, 0);
            }

            if (passModel.getIs_suggest_lock_screen()) {
                contentValues.put(FIELD_IS_SUGGEST_LOCK_SCREEN, 1);
            } else {
                contentValues.put(FIELD_IS_SUGGEST_LOCK_SCREEN, 0);
            }
            contentValues.put(FIELD_TRANSITTYPE, passModel.getTransitType());
            contentValues.put(FIELD_PATH_FILE, passModel.getPath_file());
            if (passModel.getVoided()) {MyLog.w(TAG,"voided true : "+passModel.getVoided());
                contentValues.put(FIELD_VOIDED, 1);
            } else {MyLog.w(TAG,"voided false : "+passModel.getVoided());
                contentValues.put(FIELD_VOIDED, 0);
            }
            contentValues.put(FIELD_EXPIRATIONDATE, passModel.getExpirationDate());
            if (passModel.isSharingProhibited()) {
                contentValues.put(FIELD_SHARINGPROGIBITED, 1);
            } else {
                contentValues.put(FIELD_SHARINGPROGIBITED, 0);
            }
            contentValues.put(FIELD_WEBSERVICEURL, passModel.getWebServiceURL());
            contentValues.put(FIELD_HEADER_FIELDS, passModel.getHeadeerFields());
            contentValues.put(FIELD_AUX_FIELDS, passModel.getAUXFields());
            contentValues.put(FIELD_PRIMARY_FIELDS, passModel.getPrimaryFields());
            contentValues.put(FIELD_SECONDARY_FIELDS, passModel.getSecondaryFields());
            contentValues.put(FIELD_BACK_FIELDS, passModel.getBackFields());
            contentValues.put(FIELD_BEACON_FIELDS, passModel.getBeaconFields());
            contentValues.put(FIELD_LOCATION_FIELDS, passModel.getLocationFields());
            contentValues.put(FIELD_BARCODE_FIELFS, passModel.getBarcode());
            // A replaced pass loses any stored image, so a new one must be written through
            // UpdatePassImg.
            contentValues.putNull(FIELD_PASS_IMG);


            long result =  database.update(TABLE_PASS, contentValues, FIELD_PASS_ID + " = ?",
                    new String[] { String.valueOf(passModel.getPass_id())});

            database.close();
            // A model read from a pass.json replaces the pass's beacon rows; one without beacons
            // read (null, as the old-version migration stores) leaves them.
            if (result > 0 && passModel.getBeaconFields() != null) {
                // Deleting first prevents duplicates. A pass with two beacons updated with the
                // same two ends with two rows, not four.
                DelDataTable(TABLE_PASS_BEACON, passModel.getPass_id());
                InsertPassBeacons(passModel);
            }
            return  result;

        }catch (Exception exception){
            return -1;
        }
    }

    /**
     * Rewrites the header field that has this pass_id and key and returns the number of rows
     * changed. The key in the model also selects the row, so the key itself cannot be changed this
     * way, and a key with no existing row changes nothing and returns 0 rather than inserting.
     */
    public long UpdatePassHeader(String pass_id, PassFieldsModel passFieldsModels){


        try {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("label", passFieldsModels.getLabel());
            contentValues.put("value", passFieldsModels.getValue());
            contentValues.put("key", passFieldsModels.getKey());
            contentValues.put("textAlignment", passFieldsModels.getTextAlignment());
            contentValues.put("changeMessage", passFieldsModels.getChangeMessage());
            contentValues.put("pass_id", pass_id);

            // This method returns without calling close(), unlike the insert methods.
            return database.update(TABLE_PASS_HEADERFIELDS, contentValues, FIELD_PASS_ID + " = ? AND key = ?",
                    new String[] { String.valueOf(pass_id), passFieldsModels.getKey()});
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Same matching by pass_id and key as UpdatePassHeader, applied to the auxiliary fields table.
     */
    public long UpdatePassAux(String pass_id, PassFieldsModel passFieldsModels){


        try {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("label", passFieldsModels.getLabel());
            contentValues.put("value", passFieldsModels.getValue());
            contentValues.put("key", passFieldsModels.getKey());
            contentValues.put("textAlignment", passFieldsModels.getTextAlignment());
            contentValues.put("changeMessage", passFieldsModels.getChangeMessage());
            contentValues.put("pass_id", pass_id);

            return database.update(TABLE_PASS_AUXFIELDS, contentValues, FIELD_PASS_ID + " = ? AND key = ?",
                    new String[] { String.valueOf(pass_id), passFieldsModels.getKey()});
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Same matching by pass_id and key as UpdatePassHeader, applied to the primary fields table.
     */
    public long UpdatePassPrimary(String pass_id, PassFieldsModel passFieldsModels){


        try {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("label", passFieldsModels.getLabel());
            contentValues.put("value", passFieldsModels.getValue());
            contentValues.put("key", passFieldsModels.getKey());
            contentValues.put("textAlignment", passFieldsModels.getTextAlignment());
            contentValues.put("changeMessage", passFieldsModels.getChangeMessage());
            contentValues.put("pass_id", pass_id);

            return database.update(TABLE_PASS_PRIMARYFIELDS, contentValues, FIELD_PASS_ID + " = ? AND key = ?",
                    new String[] { String.valueOf(pass_id), passFieldsModels.getKey()});
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Same matching by pass_id and key as UpdatePassHeader, applied to the secondary fields table.
     */
    public long UpdatePassSecondary(String pass_id, PassFieldsModel passFieldsModels){


        try {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("label", passFieldsModels.getLabel());
            contentValues.put("value", passFieldsModels.getValue());
            contentValues.put("key", passFieldsModels.getKey());
            contentValues.put("textAlignment", passFieldsModels.getTextAlignment());
            contentValues.put("changeMessage", passFieldsModels.getChangeMessage());
            contentValues.put("pass_id", pass_id);

            return database.update(TABLE_PASS_SECONDARYFIELDS, contentValues, FIELD_PASS_ID + " = ? AND key = ?",
                    new String[] { String.valueOf(pass_id), passFieldsModels.getKey()});
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Same matching by pass_id and key as UpdatePassHeader, applied to the back fields table.
     */
    public long UpdatePassBackFields(String pass_id, PassFieldsModel passFieldsModels){


        try {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("label", passFieldsModels.getLabel());
            contentValues.put("value", passFieldsModels.getValue());
            contentValues.put("key", passFieldsModels.getKey());
            contentValues.put("textAlignment", passFieldsModels.getTextAlignment());
            contentValues.put("changeMessage", passFieldsModels.getChangeMessage());
            contentValues.put("pass_id", pass_id);

            return database.update(TABLE_PASS_BACKFIELDS, contentValues, FIELD_PASS_ID + " = ? AND key = ?",
                    new String[] { String.valueOf(pass_id), passFieldsModels.getKey()});
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Matches on pass_id alone, so every location row of the pass receives these same values. For
     * example, a pass with three locations ends with three identical rows, and the method returns
     * 3.
     */
    public long UpdatetPassLocationFields(String pass_id, PassLocationModel passLocationModel){


        try {
            passLocationModel.getLatitude();
            passLocationModel.getLongitude();

            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("latitude", passLocationModel.getLatitude());
            contentValues.put("longitude", passLocationModel.getLongitude());
            contentValues.put("altitude", passLocationModel.getAltitude());
            contentValues.put("location_relevant_text", passLocationModel.getLocation_relevant_text());
            contentValues.put("pass_id", pass_id);

            // The count of rows changed is returned; 0 means the pass has no location rows.
            return database.update(TABLE_PASS_LOCATIONFIELDS, contentValues, FIELD_PASS_ID + " = ?",
                    new String[] { String.valueOf(pass_id)});
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Matches on pass_id alone, so all of the pass's beacon rows are set to this one beacon's
     * values. The return value is the number of rows changed.
     */
    public long UpdatePassBeaconFields(String pass_id, PassBeaconModel passBeaconModel){


        try {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("proximityUUID", passBeaconModel.getProximityUUID());
            contentValues.put("major", passBeaconModel.getMajor());
            contentValues.put("minor", passBeaconModel.getMinor());
            contentValues.put("relevantText", passBeaconModel.getRelevantText());
            contentValues.put("pass_id", pass_id);

            return database.update(TABLE_PASS_BEACON, contentValues, FIELD_PASS_ID + " = ?",
                    new String[] { String.valueOf(pass_id)});
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Matches on pass_id alone, so all of the pass's barcode rows are set to these values. The
     * return value is the number of rows changed, or -1 on error.
     */
    public long UpdatePassBarCode(String pass_id, PassBarcodeModel passBarcodeModel){


        try {
            SQLiteDatabase database = getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("format", passBarcodeModel.getFormat());
            contentValues.put("messageEncoding", passBarcodeModel.getMessageEncoding());
            contentValues.put("altText", passBarcodeModel.getAltText());
            contentValues.put("message", passBarcodeModel.getMessage());
            contentValues.put("value", passBarcodeModel.getValue());
            contentValues.put("pass_id", pass_id);

            return database.update(TABLE_PASS_BARCODE, contentValues, FIELD_PASS_ID + " = ?",
                    new String[] { String.valueOf(pass_id)});
        } catch (Exception ex) {
            return -1;
        }
    }


}

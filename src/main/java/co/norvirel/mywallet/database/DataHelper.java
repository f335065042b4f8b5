/*
 * Stores wallet passes and their related records in a SQLite database file. Each public method
 * gets the database from getWritableDatabase, runs one statement, and closes it again, so no
 * connection stays open between calls. Passes live in tb_pass, keyed by a text id. Locations,
 * beacons, pending updates and notification-log rows point back to a pass through a pass_id text
 * column. Readers turn each row into a model object by column position. Location matching works in
 * two steps: addLocation stores sine and cosine values when a location is inserted, and
 * findPassFromLocaiton later combines them in SQL to get a distance.
 */
package co.norvirel.mywallet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.norvirel.mywallet.model.Location;
import co.norvirel.mywallet.model.PKPass;
import co.norvirel.mywallet.model.PassCategory;

import java.util.ArrayList;

public class DataHelper extends SQLiteOpenHelper {

    private static final String TABLE_PASS = "TABLE_PASS";
    /**
     * Gives the file name mywallet.db, which the constructor places in the app's files directory.
     */
    public static final String DATABASE_NAME = "mywallet";
    /**
     * When this number is raised above the version stored in an existing file, SQLiteOpenHelper
     * calls onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TAG = "DataHelper";

    /**
     * The name passed to the helper is a full path under getFilesDir() rather than a bare name, so
     * the file sits with the app's other files. For example, a files directory of /data/x/files
     * gives /data/x/files/mywallet.db.
     */
    public DataHelper(Context context) {
        super(context, context.getFilesDir()+"/"+DATABASE_NAME+".db", null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper the first time a new database file is opened. Every statement
     * uses CREATE TABLE IF NOT EXISTS, so running it again skips tables that are already there and
     * only adds missing ones. onUpgrade depends on that.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // pass info table
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS tb_pass(id TEXT PRIMARY KEY, type INTEGER, logo_title TEXT, label_color TEXT, organization_name TEXT, foreground_color TEXT, background_color TEXT, header_title TEXT, header_value TEXT, created_date TEXT, updated_date TEXT, pass_type_id TEXT, team_id TEXT, serial_no TEXT, authen_token TEXT, service_url TEXT, is_auto_update INTEGER, is_suggest_lock_screen INTEGER, category_id INTEGER)";
        // The order of columns here fixes the cursor positions 0 to 18 that the pass readers use,
        // so a new column must be appended at the end to keep those positions valid. The two is_
        // columns hold 1 or 0 as booleans.
        sqLiteDatabase.execSQL(CREATE_TABLE);

        // pass category table
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS tb_pass_category(id INTEGER PRIMARY KEY, title TEXT)";
        sqLiteDatabase.execSQL(CREATE_TABLE);

        // pass location table
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS tb_pass_location(id INTEGER PRIMARY KEY, pass_id TEXT, lat TEXT, lng TEXT, alt TEXT, message TEXT, sin_lat_rad TEXT, cos_lat_rad TEXT, sin_lng_rad TEXT, cos_lng_rad TEXT)";
        // lat, lng and alt keep the raw values. The four sin_ and cos_ columns hold the
        // precomputed trig values that the distance expression in findPassFromLocaiton multiplies.
        sqLiteDatabase.execSQL(CREATE_TABLE);

        // pass beacon table
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS tb_pass_beacon(id INTEGER PRIMARY KEY, pass_id TEXT, uuid TEXT, major_id TEXT, minor_id TEXT, message TEXT)";
        // Rows here are keyed by pass_id, and removeBeacon deletes them per pass.
        sqLiteDatabase.execSQL(CREATE_TABLE);

        // pending update table
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS tb_pending_update(id INTEGER PRIMARY KEY, pass_id TEXT, pass_type_id TEXT)";
        // There is no unique constraint, so the same pass_id and pass_type_id pair can be inserted
        // more than once.
        sqLiteDatabase.execSQL(CREATE_TABLE);

        // pass notification log table
        CREATE_TABLE = "CREATE TABLE IF NOT EXISTS tb_notification_log(id INTEGER PRIMARY KEY, pass_id TEXT, pass_type_id TEXT)";
        // Like tb_pending_update, this table allows duplicate pairs. Lookups only test whether at
        // least one row exists.
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        // Upgrading only re-runs the IF NOT EXISTS statements. Existing tables and their data stay
        // as they are, and new columns are not added to tables that already exist.
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns every pass, optionally narrowed by an SQL fragment that is appended after a WHERE 1
     * = 1 base. Returns an empty list when no rows match.
     */
    public ArrayList<PKPass> getPassList(String query) {
        // Instantiate list
        ArrayList<PKPass> list = new ArrayList<PKPass>();

        // Generate query
        if (query == null || query.isEmpty()) {
            // The always-true 1 = 1 lets callers pass a fragment that starts with AND or ORDER BY,
            // without needing to know whether a condition came before it.
            query = "SELECT * FROM tb_pass WHERE 1 = 1 ";
        } else {
            // For example, the fragment "AND category_id = 2" becomes "SELECT * FROM tb_pass WHERE
            // 1 = 1 AND category_id = 2". A fragment must begin with a space-free keyword, because
            // the base already ends with a space.
            query =  "SELECT * FROM tb_pass WHERE 1 = 1 " + query;
        }

        // Get Database instance and process SQL
        SQLiteDatabase db = this.getWritableDatabase();
        // No bind arguments are passed, so any values must already be written inside the fragment
        // text.
        Cursor cursor = db.rawQuery(query, null);

        // Fill db data to list
        if (cursor.moveToFirst()) {
            // moveToFirst returns false on an empty result, so the do-while body runs only when at
            // least one row exists.
            do {
                // Cursor start from 0
                String passId                   = cursor.getString(0);
                int type                        = cursor.getInt(1);
                String logoTitle                = cursor.getString(2);
                String labelColor               = cursor.getString(3);
                String organizationName         = cursor.getString(4);
                String foregroundColor          = cursor.getString(5);
                String backgroundColor          = cursor.getString(6);
                String headerTitle              = cursor.getString(7);
                String headerValue              = cursor.getString(8);
                String createdDate              = cursor.getString(9);
                String updatedDate              = cursor.getString(10);
                String passTypeId               = cursor.getString(11);
                String teamId                   = cursor.getString(12);
                String serialNo                 = cursor.getString(13);
                String authenToken              = cursor.getString(14);
                String serviceUrl               = cursor.getString(15);
                // Only the stored value 1 reads as true. 0, and any other number, reads as false.
                boolean isAutoUpdate            = (cursor.getInt(16) == 1);
                boolean isSuggestLockScreen     = (cursor.getInt(17) == 1);
                int categoryId                  = cursor.getInt(18);

                // Make a new instance
                PKPass pass = new PKPass();

                pass.setId(passId);
                pass.setType(type);
                pass.setLogoTitle(logoTitle);
                pass.setLabelColor(labelColor);
                pass.setOrganizationName(organizationName);
                pass.setForegroundColor(foregroundColor);
                pass.setBackgroundColor(backgroundColor);
                pass.setHeaderTitle(headerTitle);
                pass.setHeaderValue(headerValue);
                pass.setCreatedDate(createdDate);
                pass.setUpdatedDate(updatedDate);
                pass.setPassTypeId(passTypeId);
                pass.setTeamId(teamId);
                pass.setSerialNo(serialNo);
                pass.setAuthenToken(authenToken);
                pass.setServiceUrl(serviceUrl);
                pass.setAutoUpdate(isAutoUpdate);
                pass.setSuggestLockScreen(isSuggestLockScreen);
                pass.setCategoryId(categoryId);

                list.add(pass);

            } while (cursor.moveToNext());
        }

        // close cursor and db
        cursor.close();
        // Closing here means the next method call reopens the database through
        // getWritableDatabase.
        db.close();

        // Return the list
        return list;
    }

    /**
     * Looks up one pass by its primary key and returns null when no row has that id.
     */
    public PKPass getPass(String passId) {

        // Get Database instance and process SQL
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_pass WHERE id = ?", new String[]{passId});

        // Fill db data to object
        PKPass pass = null;
        // Because id is the primary key, at most one row matches, so the loop runs at most once.
        if (cursor.moveToFirst()) {
            do {
                // Cursor start from 0
                String currentId                = cursor.getString(0);
                int type                        = cursor.getInt(1);
                String logoTitle                = cursor.getString(2);
                String labelColor               = cursor.getString(3);
                String organizationName         = cursor.getString(4);
                String foregroundColor          = cursor.getString(5);
                String backgroundColor          = cursor.getString(6);
                String headerTitle              = cursor.getString(7);
                String headerValue              = cursor.getString(8);
                String createdDate              = cursor.getString(9);
                String updatedDate              = cursor.getString(10);
                String passTypeId               = cursor.getString(11);
                String teamId                   = cursor.getString(12);
                String serialNo                 = cursor.getString(13);
                String authenToken              = cursor.getString(14);
                String serviceUrl               = cursor.getString(15);
                boolean isAutoUpdate            = (cursor.getInt(16) == 1);
                boolean isSuggestLockScreen     = (cursor.getInt(17) == 1);
                int categoryId                  = cursor.getInt(18);

                // Make a new instance
                pass = new PKPass();

                pass.setId(currentId);
                pass.setType(type);
                pass.setLogoTitle(logoTitle);
                pass.setLabelColor(labelColor);
                pass.setOrganizationName(organizationName);
                pass.setForegroundColor(foregroundColor);
                pass.setBackgroundColor(backgroundColor);
                pass.setHeaderTitle(headerTitle);
                pass.setHeaderValue(headerValue);
                pass.setCreatedDate(createdDate);
                pass.setUpdatedDate(updatedDate);
                pass.setPassTypeId(passTypeId);
                pass.setTeamId(teamId);
                pass.setSerialNo(serialNo);
                pass.setAuthenToken(authenToken);
                pass.setServiceUrl(serviceUrl);
                pass.setAutoUpdate(isAutoUpdate);
                pass.setSuggestLockScreen(isSuggestLockScreen);
                pass.setCategoryId(categoryId);

            } while (cursor.moveToNext());
        }

        // close cursor and db
        cursor.close();
        db.close();

        // Return pass object
        return pass;
    }

    /**
     * Looks up a pass by pass_type_id. That column is not unique, so the loop overwrites pass on
     * each row, and the last row the cursor yields is returned. Returns null when nothing matches.
     */
    public PKPass getPassByTypeId(String findPassTypeId) {

        // Get Database instance and process SQL
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_pass WHERE pass_type_id = ?", new String[]{findPassTypeId});

        // Fill db data to object
        PKPass pass = null;
        if (cursor.moveToFirst()) {
            do {
                // Cursor start from 0
                String passId                   = cursor.getString(0);
                int type                        = cursor.getInt(1);
                String logoTitle                = cursor.getString(2);
                String labelColor               = cursor.getString(3);
                String organizationName         = cursor.getString(4);
                String foregroundColor          = cursor.getString(5);
                String backgroundColor          = cursor.getString(6);
                String headerTitle              = cursor.getString(7);
                String headerValue              = cursor.getString(8);
                String createdDate              = cursor.getString(9);
                String updatedDate              = cursor.getString(10);
                // Position 11 (pass_type_id) is not read, because the WHERE clause already makes
                // it equal to findPassTypeId.
                String teamId                   = cursor.getString(12);
                String serialNo                 = cursor.getString(13);
                String authenToken              = cursor.getString(14);
                String serviceUrl               = cursor.getString(15);
                boolean isAutoUpdate            = (cursor.getInt(16) == 1);
                boolean isSuggestLockScreen     = (cursor.getInt(17) == 1);
                int categoryId                  = cursor.getInt(18);

                // Make a new instance
                pass = new PKPass();

                pass.setId(passId);
                pass.setType(type);
                pass.setLogoTitle(logoTitle);
                pass.setLabelColor(labelColor);
                pass.setOrganizationName(organizationName);
                pass.setForegroundColor(foregroundColor);
                pass.setBackgroundColor(backgroundColor);
                pass.setHeaderTitle(headerTitle);
                pass.setHeaderValue(headerValue);
                pass.setCreatedDate(createdDate);
                pass.setUpdatedDate(updatedDate);
                // Uses the search argument instead of column 11. The two are the same value, since
                // the query matched on equality.
                pass.setPassTypeId(findPassTypeId);
                pass.setTeamId(teamId);
                pass.setSerialNo(serialNo);
                pass.setAuthenToken(authenToken);
                pass.setServiceUrl(serviceUrl);
                pass.setAutoUpdate(isAutoUpdate);
                pass.setSuggestLockScreen(isSuggestLockScreen);
                pass.setCategoryId(categoryId);

            } while (cursor.moveToNext());
        }

        // close cursor and db
        cursor.close();
        db.close();

        return pass;
    }

    /**
     * Like getPassByTypeId, but returns every matching pass instead of the last one. Returns an
     * empty list when nothing matches.
     */
    public ArrayList<PKPass> getPassListByTypeId(String findPassTypeId) {

        // Instantiate list
        ArrayList<PKPass> list = new ArrayList<PKPass>();

        // Get Database instance and process SQL
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM tb_pass WHERE pass_type_id = ?", new String[]{findPassTypeId});

        // Fill db data to list
        if (cursor.moveToFirst()) {
            do {
                // Cursor start from 0
                String passId                   = cursor.getString(0);
                int type                        = cursor.getInt(1);
                String logoTitle                = cursor.getString(2);
                String labelColor               = cursor.getString(3);
                String organizationName         = cursor.getString(4);
                String foregroundColor          = cursor.getString(5);
                String backgroundColor          = cursor.getString(6);
                String headerTitle              = cursor.getString(7);
                String headerValue              = cursor.getString(8);
                String createdDate              = cursor.getString(9);
                String updatedDate              = cursor.getString(10);
                String teamId                   = cursor.getString(12);
                String serialNo                 = cursor.getString(13);
                String authenToken              = cursor.getString(14);
                String serviceUrl               = cursor.getString(15);
                boolean isAutoUpdate            = (cursor.getInt(16) == 1);
                boolean isSuggestLockScreen     = (cursor.getInt(17) == 1);
                int categoryId                  = cursor.getInt(18);

                // Make a new instance
                PKPass pass = new PKPass();

                pass.setId(passId);
                pass.setType(type);
                pass.setLogoTitle(logoTitle);
                pass.setLabelColor(labelColor);
                pass.setOrganizationName(organizationName);
                pass.setForegroundColor(foregroundColor);
                pass.setBackgroundColor(backgroundColor);
                pass.setHeaderTitle(headerTitle);
                pass.setHeaderValue(headerValue);
                pass.setCreatedDate(createdDate);
                pass.setUpdatedDate(updatedDate);
                pass.setPassTypeId(findPassTypeId);
                pass.setTeamId(teamId);
                pass.setSerialNo(serialNo);
                pass.setAuthenToken(authenToken);
                pass.setServiceUrl(serviceUrl);
                pass.setAutoUpdate(isAutoUpdate);
                pass.setSuggestLockScreen(isSuggestLockScreen);
                pass.setCategoryId(categoryId);

                list.add(pass);

            } while (cursor.moveToNext());
        }

        // close cursor and db
        cursor.close();
        db.close();

        // Return the list
        return list;
    }

    /**
     * Counts passes using the same appended-fragment scheme as getPassList. Returns 0 when no row
     * is read.
     */
    public int getPassCount(String query) {

        int totalNumRows = 0;

        // Generate query
        if (query == null || query.isEmpty()) {
            // With a fragment such as "AND type = 1", the query becomes "SELECT COUNT(id) FROM
            // tb_pass WHERE 1 = 1 AND type = 1".
            query = "SELECT COUNT(id) FROM tb_pass WHERE 1 = 1 ";
        } else {
            query =  "SELECT COUNT(id) FROM tb_pass WHERE 1 = 1 " + query;
        }

        // Get Database instance and process SQL
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // Read the count
        if (cursor.moveToFirst()) {
            // COUNT with no GROUP BY yields exactly one row, so this loop reads a single value.
            do {
                // Cursor start from 0
                totalNumRows = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        // close cursor and db
        cursor.close();
        db.close();

        // Return the count
        return totalNumRows;
    }

    /**
     * Inserts one pass row. The category comes from the categoryId argument, not from the pass
     * object. SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be stored,
     * for example on a duplicate id, and that result is not checked here.
     */
    public void addPass(PKPass pass, int categoryId) {

        // Get database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // set values
        values.put("id", pass.getId());
        values.put("type", pass.getType());
        values.put("logo_title", pass.getLogoTitle());
        values.put("label_color", pass.getLabelColor());
        values.put("organization_name", pass.getOrganizationName());
        values.put("foreground_color", pass.getForegroundColor());
        values.put("background_color", pass.getBackgroundColor());
        values.put("header_title", pass.getHeaderTitle());
        values.put("header_value", pass.getHeaderValue());
        values.put("created_date", pass.getCreatedDate());
        values.put("updated_date", pass.getUpdatedDate());
        values.put("pass_type_id", pass.getPassTypeId());
        values.put("team_id", pass.getTeamId());
        values.put("serial_no", pass.getSerialNo());
        values.put("authen_token", pass.getAuthenToken());
        values.put("service_url", pass.getServiceUrl());
        // Booleans are written as 1 or 0, to match the == 1 test in the readers.
        values.put("is_auto_update", (pass.isAutoUpdate() ? 1 : 0));
        values.put("is_suggest_lock_screen", (pass.isSuggestLockScreen() ? 1 : 0));
        values.put("category_id", categoryId);

        // insert the values
        db.insert("tb_pass", null, values);

        // Close the db connection
        db.close();
    }

    /**
     * Writes only is_auto_update for the row whose id equals the pass's id. Every other column
     * stays unchanged.
     */
    public void updatePassAutoUpdate(PKPass newPass) {

        // Get database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // ContentValues keeps a Boolean here. Android's SQLite binding stores a Boolean as 1 or 0,
        // so the readers' == 1 test still applies.
        values.put("is_auto_update", newPass.isAutoUpdate());

        // updating the values
        db.update("tb_pass", values, "id = ?", new String[] { String.valueOf(newPass.getId()) });

        // close db connection
        db.close();
    }

    /**
     * Same pattern as updatePassAutoUpdate, applied to is_suggest_lock_screen only.
     */
    public void updatePassSuggestLockScreen(PKPass newPass) {

        // Get database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("is_suggest_lock_screen", newPass.isSuggestLockScreen());

        // updating the values
        db.update("tb_pass", values, "id = ?", new String[] { String.valueOf(newPass.getId()) });

        // close db connection
        db.close();
    }

    /**
     * Deletes the pass row, then its beacons and locations. Each of these three deletes opens and
     * closes the database itself. Exceptions from the first delete are printed and swallowed, so
     * the beacon and location removal still runs even if the pass delete failed. Rows in
     * tb_pending_update and tb_notification_log are not touched here.
     */
    public void removePass(String passId) {
        try {
            // Get database instance
            SQLiteDatabase db = this.getWritableDatabase();

            // Delete the record
            db.delete("tb_pass", "id = ?", new String[]{passId});

            // Close the db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Remove associated records
        removeBeacon(passId);
        removeLocation(passId);
    }

    /**
     * Returns categories, with the same optional WHERE 1 = 1 fragment scheme as getPassList.
     * Returns an empty list when no rows match.
     */
    public ArrayList<PassCategory> getPassCategoryList(String query) {
        // Instantiate list
        ArrayList<PassCategory> list = new ArrayList<PassCategory>();

        // Generate query
        if (query == null || query.isEmpty()) {
            query = "SELECT * FROM tb_pass_category WHERE 1 = 1 ";
        } else {
            query =  "SELECT * FROM tb_pass_category WHERE 1 = 1 " + query;
        }

        // Get Database instance and process SQL
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // Fill db data to list
        if (cursor.moveToFirst()) {
            do {
                cursor.getInt(0);
                // Each PassCategory is built from the title at position 1 alone.
                String title = cursor.getString(1);

                // Make pass category object
                PassCategory passCategory = new PassCategory(title);

                list.add(passCategory);

            } while (cursor.moveToNext());
        }

        // close cursor and db
        cursor.close();
        db.close();

        // Return the list
        return list;
    }

    /**
     * id is left out, so SQLite assigns the next rowid for the INTEGER PRIMARY KEY.
     */
    public void addPassCategory(PassCategory passCategory) {
        // Get database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // set values
        values.put("title", passCategory.getTitle());

        // insert the values
        db.insert("tb_pass_category", null, values);

        // Close the db connection
        db.close();
    }

    public void updatePassCategory(PassCategory passCategory) {
        // Get database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // set values
        values.put("title", passCategory.getTitle());

        // updating the values
        db.update("tb_pass_category", values, "id = ?", new String[] { String.valueOf(passCategory.getTitle()) });

        // close db connection
        db.close();
    }

    /**
     * Only the category row is deleted. Passes whose category_id holds this id keep that value.
     * Exceptions are printed and not rethrown.
     */
    public void removePassCategory(int id) {
        try {
            // Get database instance
            SQLiteDatabase db = this.getWritableDatabase();

            // Delete the record
            db.delete("tb_pass_category", "id = ?", new String[]{String.valueOf(id)});

            // Close the db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Add pass location
    public void addLocation(String passId, Location location) {

        // For lat 0 and lng 90, the values stored are sin_lat 0, cos_lat 1, sin_lng 1 and cos_lng
        // 0 (to within floating-point rounding). Storing these lets the lookup form the distance
        // term from plain products in SQL.
        double lat = location.getLat();
        double lng = location.getLng();

        // Calc sin and cos of lat, lng in radian
        // Later used in SQL for distance request
        double sinLatRad = Math.sin(Math.toRadians(lat));
        double cosLatRad = Math.cos(Math.toRadians(lat));
        double sinLngRad = Math.sin(Math.toRadians(lng));
        double cosLngRad = Math.cos(Math.toRadians(lng));

        // Get database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // set values
        values.put("pass_id", passId);
        values.put("message", location.getMessage());
        // The raw coordinates are kept next to the trig values. findPassFromLocaiton reads them
        // back to build the returned Location.
        values.put("lat", location.getLat());
        values.put("lng", location.getLng());
        values.put("alt", location.getAlt());
        values.put("sin_lat_rad", sinLatRad);
        values.put("cos_lat_rad", cosLatRad);
        values.put("sin_lng_rad", sinLngRad);
        values.put("cos_lng_rad", cosLngRad);

        // insert the values
        db.insert("tb_pass_location", null, values);

        // Close the db connection
        db.close();

    }

    /**
     * Returns the first stored location whose great-circle distance from (lat, lng) is under that
     * row's alt value, treated as metres. Returns null when no row qualifies. The query has no
     * ORDER BY, so "first" means the first qualifying row in the order SQLite returns, not the
     * nearest one.
     */
    public Location findPassFromLocaiton(double lat, double lng) {

        // Calc sin and cos of lat, lng in radian
        // Used in SQL for distance request
        double sinLatRad    = Math.sin(Math.toRadians(lat));
        double cosLatRad    = Math.cos(Math.toRadians(lat));
        double sinLngRad    = Math.sin(Math.toRadians(lng));
        double cosLngRad    = Math.cos(Math.toRadians(lng));

        // Generate query
        String query = "SELECT ";
        // This is sin(lat1)·sin(lat2) + cos(lat1)·cos(lat2)·cos(lng1 − lng2), the spherical law of
        // cosines. The cosine of the longitude difference is expanded as cos·cos + sin·sin. The
        // numbers are concatenated in as text from Java's double formatting.
        query += "(sin_lat_rad * " + sinLatRad + " + cos_lat_rad * "
                + cosLatRad + " * (sin_lng_rad * " + sinLngRad
                + " + cos_lng_rad * " + cosLngRad + "))";

        // Putting distance_acos before * shifts every table column one position to the right in
        // the cursor.
        query += " AS distance_acos, * FROM tb_pass_location WHERE 1 = 1";

        // Get Database instance and process SQL
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // Find the first location in range
        Location location = null;
        if (cursor.moveToFirst()) {
            do {
                // Cursor start from 0
                double acos     = cursor.getDouble(0);
                // Because of that shift, id is at position 1, pass_id at 2, lat at 3, lng at 4,
                // alt at 5 and message at 6.
                int id          = cursor.getInt(1);
                String passId   = cursor.getString(2);
                double locLat   = cursor.getDouble(3);
                double locLng   = cursor.getDouble(4);
                double locAlt   = cursor.getDouble(5);
                String message  = cursor.getString(6);

                // Earth radius in metres
                double distance = Math.acos(acos) * 6371000;

                // Same point: the expression is 1, acos gives 0, and the distance is 0 m. One
                // degree of latitude apart on the same longitude: acos(cos 1°) ≈ 0.017453 rad,
                // which times 6371000 is ≈ 111195 m. That row matches only if its alt is greater
                // than that distance.
                if (distance < locAlt) {
                    location = new Location(locLat, locLng, locAlt);
                    location.setMessage(message);
                    location.setPassId(passId);
                    location.setId(id);

                    location.setDistance(distance);
                    // Stops at the first match, so any later rows that are in range are never
                    // examined.
                    break;
                }

            } while (cursor.moveToNext());
        }

        // close cursor and db
        cursor.close();
        db.close();

        // Return the location
        return location;
    }

    /**
     * Returns true when at least one location row has this pass_id. The loop just sets the flag
     * for each row.
     */
    public boolean hasPassLocation(String findPassId) {
        boolean isPassExist = false;

        // Get Database instance and process SQL
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT pass_id FROM tb_pass_location WHERE pass_id = ?", new String[]{findPassId});

        // Check for any row
        if (cursor.moveToFirst()) {
            do {
                isPassExist = true;
            } while (cursor.moveToNext());
        }

        // close cursor and db
        cursor.close();
        db.close();

        return isPassExist;
    }

    /**
     * Deletes every location row for the pass. Exceptions are printed and not rethrown.
     */
    public void removeLocation(String passId) {
        try {
            // Get database instance
            SQLiteDatabase db = this.getWritableDatabase();

            // Delete the record
            db.delete("tb_pass_location", "pass_id = ?", new String[]{passId});

            // Close the db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Remove all the pass beacon by pass id
    public void removeBeacon(String passId) {
        // Deletes every beacon row for the pass. Exceptions are printed and not rethrown.
        try {
            // Get database instance
            SQLiteDatabase db = this.getWritableDatabase();

            // Delete the row with the column_name equal to value
            db.delete("tb_pass_beacon", "pass_id = ?", new String[]{passId});

            // Close the db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves pass_id NULL. Under SQL, NULL never equals a bound value in pass_id = ?, so
     * hasPendingUpdate and removePendingUpdate, which both filter on pass_id, do not match rows
     * written here.
     */
    public void addPendingUpdate(String passTypeId) {

        // Get database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // set values
        values.put("pass_type_id", passTypeId);

        // insert the values
        db.insert("tb_pending_update", null, values);

        // Close the db connection
        db.close();
    }

    /**
     * Records a pending update for a specific pass. Calling it twice with the same pair stores two
     * rows, because the table has no unique constraint.
     */
    public void addPendingUpdateById(String passId, String passTypeId) {

        // Get database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // set values
        values.put("pass_id", passId);
        values.put("pass_type_id", passTypeId);

        // insert the values
        db.insert("tb_pending_update", null, values);

        // Close the db connection
        db.close();
    }

    /**
     * Returns true if at least one row matches both pass_id and pass_type_id exactly. A match on
     * only one of the two is not enough.
     */
    public boolean hasPendingUpdate(String passId, String passTypeId) {
        boolean isPendingUpdate = false;

        // Get Database instance and process SQL
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT id FROM tb_pending_update WHERE pass_id = ? AND pass_type_id = ?", new String[]{passId, passTypeId});

        // Check for any row
        if (cursor.moveToFirst()) {
            do {
                isPendingUpdate = true;

            } while (cursor.moveToNext());
        }

        // close cursor and db
        cursor.close();
        db.close();

        return isPendingUpdate;
    }

    /**
     * Deletes every row with this pair, so duplicates added by repeated calls are all removed
     * together. Exceptions are printed and not rethrown.
     */
    public void removePendingUpdate(String passId, String passTypeId) {
        try {
            // Get database instance
            SQLiteDatabase db = this.getWritableDatabase();

            // Delete the row with the column_name equal to value
            db.delete("tb_pending_update", "pass_id = ? AND pass_type_id = ?", new String[]{passId, passTypeId});

            // Close the db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Add pass notification log by pass id and pass type id
    public void addNotification(String passId, String passTypeId) {

        // Get database instance
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // set values
        values.put("pass_id", passId);
        // Like the pending-update rows, these can repeat. findNotification only checks whether any
        // exist.
        values.put("pass_type_id", passTypeId);

        // insert the values
        db.insert("tb_notification_log", null, values);

        // Close the db connection
        db.close();
    }

    /**
     * Returns true when the log holds at least one row for this pass_id and pass_type_id pair, and
     * false otherwise.
     */
    public boolean findNotification(String passId, String passTypeId) {
        boolean hasOneNotification = false;

        // Generate query
        String query = "SELECT id FROM tb_notification_log WHERE 1 = 1 ";

        query += " AND pass_id = ?";
        query += " AND pass_type_id = ?";

        // Get Database instance and process SQL
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null argument into the text "null", so a null id is bound as that
        // string instead of failing. A row stored with a null pass_id holds SQL NULL, and it never
        // equals that string.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(passId), String.valueOf(passTypeId)});

        // Check for any row
        if (cursor.moveToFirst()) {
            do {
                hasOneNotification = true;
            } while (cursor.moveToNext());
        }

        // close cursor and db
        cursor.close();
        db.close();

        return hasOneNotification;
    }

    // Remove notification log by pass id and pass type id
    public void removeNotification(String passId, String passTypeId) {
        // Deletes all log rows for the pair, with the same String.valueOf handling of null as
        // findNotification. Exceptions are printed and not rethrown.
        try {
            // Get database instance
            SQLiteDatabase db = this.getWritableDatabase();

            // Delete the row with the column_name equal to value
            db.delete("tb_notification_log", "pass_id = ? AND pass_type_id = ?", new String[]{String.valueOf(passId), String.valueOf(passTypeId)});

            // Close the db connection
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

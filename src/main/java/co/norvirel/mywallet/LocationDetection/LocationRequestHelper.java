/*
 * Wraps the private preferences file named mywallet behind a process-wide singleton with typed
 * setters and getters. Each setter writes through one shared editor and commits synchronously, so
 * the value is on disk when the call returns. The location notification code in Utils reads the
 * same file directly.
 */
package co.norvirel.mywallet.LocationDetection;

import android.content.Context;
import android.content.SharedPreferences;

public class LocationRequestHelper {
    private static LocationRequestHelper instance;
    protected Context mContext;
    private SharedPreferences.Editor mSharedPreferencesEditor;
    private SharedPreferences mSharedPreferences;
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private LocationRequestHelper(Context context) {
        this.mContext = context;
        mSharedPreferences = mContext.getSharedPreferences("mywallet", 0);
        mSharedPreferencesEditor = mSharedPreferences.edit();
    }

    /**
     * The first caller's context is swapped for its application context, so the singleton does not
     * keep an activity alive; synchronized stops two threads from each creating an instance.
     */
    public static synchronized LocationRequestHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationRequestHelper(context
                    .getApplicationContext());
        }
        return instance;
    }


    public void setValue(String key, String value) {

        mSharedPreferencesEditor.putString(key, value);
        mSharedPreferencesEditor.commit();
    }


    public void setValue(String key, int value) {
        mSharedPreferencesEditor.putInt(key, value);
        mSharedPreferencesEditor.commit();

    }


    /**
     * Doubles are stored as strings, so 1.5 becomes "1.5". Read them back with getStringValue and
     * parse them; calling getLongValue on that key would throw ClassCastException.
     */
    public void setValue(String key, double value) {
        setValue(key, Double.toString(value));
    }


    public void setValue(String key, long value) {
        mSharedPreferencesEditor.putLong(key, value);
        mSharedPreferencesEditor.commit();
    }


    public void setValue(String key, boolean value) {
        mSharedPreferencesEditor.putBoolean(key, value);
        mSharedPreferencesEditor.commit();
    }


    public String getStringValue(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }


    public int getIntValue(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }


    public long getLongValue(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }


    public boolean getBoolanValue(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }


    public void removeKey(String key) {
        if (mSharedPreferencesEditor != null) {
            mSharedPreferencesEditor.remove(key);
            mSharedPreferencesEditor.commit();
        }
    }

    /* To clear all keys-value pairs from Shared Preference */
    public void clear() {
        mSharedPreferencesEditor.clear().commit();
    }
}

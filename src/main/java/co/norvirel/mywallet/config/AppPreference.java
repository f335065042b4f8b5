/*
 * Wraps one private SharedPreferences file named by preferenceName, offering typed getters and
 * setters keyed by the PREF_ constants. getInstance lazily creates a shared instance, although the
 * public constructor can still make others. Every setter writes through one long-lived editor and
 * commits synchronously before returning. Getters fall back to fixed defaults for missing keys: an
 * empty string, 0, 0.0 or false. Doubles and floats are stored as strings and parsed back.
 */
package co.norvirel.mywallet.config;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {
	public final static String PREF_SETTING = "SETTING";
	public final static String PREF_GPS = "GPS";
	public final static String PREF_BLUETOOTH = "BLUETOOTH";
	public final static String PREF_APP_NEW_PASS = "PREF_APP_NEW_PASS";
	public final static String PREF_APP_OPEN_FROGROUND = "PREF_APP_OPEN_FROGROUND";

	public final static String PREF_LAST_VERSION = "LASTVERSION";
	public final static String PREF_CHECKIN_URL = "PREF_CHECKIN_URL";
	public final static String PREF_CHECKIN_DATA = "PREF_CHECKIN_DATA";
	public final static String PREF_APP_DETAIL = "PREF_APP_DETAIL";
	public final static String PREF_LIST_MOTIFICATION = "PREF_LIST_MOTIFICATION";
	public final static String PREF_OPEN_HOMESUPER_ACTIVITY = "PREF_OPEN_HOMESUPER_ACTIVITY";

	public final static String PREF_LOCATION_ON_BGPROCESS = "PREF_LOCATION_ON_BGPROCESS";
	public final static String PREF_STOP_LOCATION_SERVICE_ON_FROGROUND = "PREF_STOP_LOCATION_SERVICE_ON_FROGROUND";

	public final static String OLD_VERSION_KEY = "OLD_VERSION_KEY";

	public final static String PREF_WIDTH_LIST_PASS = "PREF_WIDTH_LIST_PASS";
	public final static String PREF_HEIGHT_LIST_PASS = "PREF_HEIGHT_LIST_PASS";
	public final static String PREF_HEIGHT_PASS = "PREF_HEIGHT_PASS";
	public final static String PREF_RELOAD_PASS = "PREF_RELOAD_PASS";
	public final static String PREF_OPEN_PREVIEW = "PREF_OPEN_PREVIEW";

	public final static String LANGUAGE = "language";
	public static final String preferenceName = "mywallet";
	public static final String REGISTER_ID = "registerId";
	private SharedPreferences preference = null;
	private SharedPreferences.Editor editor = null;
	private Context context = null;

	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static AppPreference appPreference;

	/**
	 * Later calls ignore their context argument and return the instance built from the first one.
	 */
	public static AppPreference getInstance(Context context) {
		if (appPreference == null) {
			appPreference = new AppPreference(context);
		}
		return appPreference;
	}

	@SuppressWarnings("static-access")
	public AppPreference(Context context) {
		this.context = context;
		preference = this.context.getSharedPreferences(preferenceName, context.MODE_PRIVATE);
		// This single editor is shared by all setters; each commit writes every put made on it so
		// far.
		editor = preference.edit();
	}

	public void setValueString(String keyName, String value) {
		editor.putString(keyName, value);
		editor.commit();
	}

	public String getValueString(String keyName) {
		return preference.getString(keyName, "");
	}

	public void setValueInt(String keyName, int value) {
		editor.putInt(keyName, value);
		editor.commit();
	}

	public int getValueInt(String keyName) {
		return preference.getInt(keyName, 0);
	}

	public void setValueLong(String keyName, long value) {
		editor.putLong(keyName, value);
		editor.commit();
	}

	public long getValueLong(String keyName) {
		return preference.getLong(keyName, 0);
	}

	public void setValueDouble(String keyName, double value) {
		// SharedPreferences has no double type, so the value is stored as text. Double.toString
		// gives a string that parseDouble turns back into the same value.
		String saveValue = Double.toString(value);
		editor.putString(keyName, saveValue);
		editor.commit();
	}

	public double getValueDouble(String keyName) {
		// A missing key yields "0.0" and so 0.0. If a key was stored by a non-string setter,
		// getString throws ClassCastException.
		return Double.parseDouble(preference.getString(keyName, "0.0"));
	}

	public void setValueFloat(String keyName, float value) {
		String saveValue = Float.toString(value);
		editor.putString(keyName, saveValue);
		editor.commit();
	}

	public float getValueFloat(String keyName) {
		// This reads the string form written by setValueFloat; a missing key gives 0.0f.
		return Float.parseFloat(preference.getString(keyName, "0.0"));
	}

	public void setValueBoolean(String keyName, boolean value) {
		editor.putBoolean(keyName, value);
		editor.commit();
	}

	public boolean getValueBoolean(String keyName) {
		return preference.getBoolean(keyName, false);
	}

	/**
	 * Removes every key in this preferences file, not only the keys named by the constants above.
	 */
	public void clear() {
		editor.clear();
		editor.commit();
	}
}

/*
 * Stand-in for com.akexorcist:localization's LocalizationActivity, which no registry here serves:
 * an AppCompatActivity that keeps the language the user picked (in its own SharedPreferences file)
 * and applies it to the default Locale and to the configuration of the activity's and the
 * application's resources, recreating the activity when the language changes.
 */
package com.akexorcist.localizationactivity.ui;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public abstract class LocalizationActivity extends AppCompatActivity {
    private static final String PREFERENCE_NAME = "localization_activity";
    private static final String KEY_LANGUAGE = "language";

    /** The locale this instance was created with; a different stored choice recreates it. */
    private Locale appliedLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appliedLocale = getCurrentLanguage();
        Locale.setDefault(appliedLocale);
        updateResources(getResources(), appliedLocale);
        updateResources(getApplicationContext().getResources(), appliedLocale);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The language may have been changed by another activity while this one was stopped.
        if (!appliedLocale.equals(getCurrentLanguage())) {
            recreate();
        }
    }

    /** Stores the language code (e.g. "th", "en") and recreates the activity if it differs. */
    public void setLanguage(String language) {
        preferences().edit().putString(KEY_LANGUAGE, language).apply();
        if (!appliedLocale.equals(new Locale(language))) {
            recreate();
        }
    }

    /** The stored language, or the default locale while the user has picked none. */
    public Locale getCurrentLanguage() {
        String language = preferences().getString(KEY_LANGUAGE, null);
        return language != null ? new Locale(language) : Locale.getDefault();
    }

    private SharedPreferences preferences() {
        return getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

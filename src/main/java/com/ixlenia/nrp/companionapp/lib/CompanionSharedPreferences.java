/*
 * Thin string-only wrapper over the app's default shared preferences. A missing key reads as an
 * empty string, and writes and removals use apply, so they show in memory at once and reach disk
 * later.
 */
package com.ixlenia.nrp.companionapp.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CompanionSharedPreferences {
    private SharedPreferences mPreferences;

    public CompanionSharedPreferences(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String readPreference(String key) {
        return mPreferences.getString(key, "");
    }

    public void writePreference(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void removePreference(String key) {
        mPreferences.edit().remove(key).apply();
    }
}

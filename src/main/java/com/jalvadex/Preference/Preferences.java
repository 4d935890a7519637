package com.jalvadex.Preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All instances share one private file. Writes stay in this editor until commit().
 */
public class Preferences {

    private Context _context;

    private SharedPreferences.Editor _editor;

    private SharedPreferences _preferences;

    private String name = "mistako"; // name of preference file

    public Preferences(Context context) {
        _context = context;
        _preferences = _context.getSharedPreferences(name, Context.MODE_PRIVATE);
        _editor = _preferences.edit();
    }

    public Preferences commit() {
        _editor.commit();
        return this;
    }

    /* sets the new key value to the preference */
    public Preferences set(String key, String newValue) {
        _editor.putString(key, newValue);
        return this;
    }

    /* gets the key value from the preference */
    public String get(String key) {
        return _preferences.getString(key, null);
    }

    /* gets the value stored under the key for the given user */
    public String get(String userId, String key) {
        return _preferences.getString(key + "_" + userId, null);
    }

    /* sets the value under the key for the given user */
    public void set(String userId, String key, String newValue) {
        set(key + "_" + userId, newValue);
    }
}

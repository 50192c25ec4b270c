package io.ralvora.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session's credentials in the app's private preferences, so they last across runs.
 */
public class StoragePolicy {

    private final SharedPreferences preferences;

    private StoragePolicy(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static StoragePolicy createWithContext(Context context) {
        return new StoragePolicy(context.getSharedPreferences("ralvora_sdk", Context.MODE_PRIVATE));
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * @return the stored value, or null when none is stored
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * @return the stored value, or 0 when none is stored
     */
    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }
}

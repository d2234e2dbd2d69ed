/*
 * Persists values in a SecurePreferences store: whole objects as Gson JSON keyed by their class's
 * simple name, and strings, longs and booleans under caller-given keys. Every writer takes an
 * apply flag that chooses asynchronous apply or synchronous commit. Readers fall back to defaults
 * when a key is absent: "" for strings, -1 for longs, false for booleans, and for objects an
 * instance parsed from "{}".
 */
package info.mobile100.simmap.device;

import android.content.SharedPreferences;

public class PreferenceStore {

    com.securepreferences.SecurePreferences securePreferences;
    com.google.gson.Gson gson;

    public PreferenceStore(com.securepreferences.SecurePreferences securePreferences, com.google.gson.Gson gson) {
        this.securePreferences = securePreferences;
        this.gson = gson;
    }

    public <T> void saveObject(T object,
                               boolean apply) {
        // Only one object per simple class name is kept, so saving again replaces it, and classes
        // sharing a simple name in different packages share the slot.
        String className = object.getClass().getSimpleName();
        String jsonString = gson.toJson(object);
        final SharedPreferences.Editor editor =
                securePreferences.edit().putString(className, jsonString);
        if (apply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }


    /**
     * When nothing is stored, or parsing throws, the result is parsed from "{}", giving an
     * instance with default field values rather than null.
     */
    public <T> T getObject(Class<T> classOfT) {
        //return the stored object from its json by the given type

        try {
            String className = classOfT.getSimpleName();
            final String jsonString = securePreferences.getString(className, "{}");
            return gson.fromJson(jsonString, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            return gson.fromJson("{}", classOfT);
        }
    }

    public void putString(String key, String value, boolean apply) {
        final SharedPreferences.Editor editor = securePreferences.edit().putString(key, value);
        if (apply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public String getString(String key) {
        return securePreferences.getString(key, "");
    }

    public void putLong(String key, long value, boolean apply) {
        final SharedPreferences.Editor editor = securePreferences.edit().putLong(key, value);
        if (apply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public long getLong(String key) {
        // -1 stands for absent, so a stored -1 cannot be told apart from a missing key.
        return securePreferences.getLong(key, -1);
    }

    public void putBoolean(String key, Boolean value, boolean apply) {
        final SharedPreferences.Editor editor = securePreferences.edit().putBoolean(key, value);
        if (apply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public boolean getBoolean(String key) {
        return securePreferences.getBoolean(key, false);
    }
}

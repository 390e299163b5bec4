/*
 * Wraps one private SharedPreferences file with string accessors, each value stored under a fixed
 * key.
 */
package com.galnenia.phonecallerfullscreen.CommonPlaceOld;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's choices, kept in shared preferences. Every getter answers "" when nothing is stored.
 */
public class UserPrefs {
    private static final String PREFS_NAME = "UserPrefs";
    private final SharedPreferences prefs;

    public UserPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // Because the default is "", callers must treat an empty string as unset, including before
        // parsing a position or id as a number.
        return prefs.getString(key, "");
    }

    private void set(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public String getCallerVideoUri() {
        return get("CallerVideoUri");
    }

    public void setCallerVideoUri(String uri) {
        set("CallerVideoUri", uri);
    }

    public String getFragment() {
        return get("Fragment");
    }

    public void setFragment(String fragment) {
        set("Fragment", fragment);
    }

    /**
     * The position is stored as text, e.g. "3", and comes back as "" until it is first set.
     */
    public String getSelectedRingPos() {
        return get("SelectedRingPos");
    }

    public void setSelectedRingPos(String pos) {
        set("SelectedRingPos", pos);
    }

    public String getSelectedVideoCallerId() {
        return get("SelectedVideoCallerId");
    }

    public void setSelectedVideoCallerId(String id) {
        set("SelectedVideoCallerId", id);
    }

    public String getSelectedImageCallerId() {
        return get("SelectedImageCallerId");
    }

    public void setSelectedImageCallerId(String id) {
        set("SelectedImageCallerId", id);
    }

    public void setFirstTimeLoading(String value) {
        set("FirstTimeLoading", value);
    }
}

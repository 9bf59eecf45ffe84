/*
 * Stand-in for Google Play services (see README): keys and values kept in a Bundle, which, like the real map,
 * logs a key read as the wrong type and gives the default (false, 0) instead of throwing.
 */
package com.google.android.gms.wearable;

import android.os.Bundle;

import java.util.Set;

public class DataMap {
    private final Bundle bundle = new Bundle();

    public void putInt(String key, int value) {
        bundle.putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    public int getInt(String key) {
        return bundle.getInt(key);
    }

    public boolean getBoolean(String key) {
        return bundle.getBoolean(key);
    }

    public boolean containsKey(String key) {
        return bundle.containsKey(key);
    }

    public Set<String> keySet() {
        return bundle.keySet();
    }

    public void putAll(DataMap dataMap) {
        bundle.putAll(dataMap.bundle);
    }

    @Override
    public String toString() {
        return bundle.toString();
    }
}

// Stand-in for Firebase Remote Config: no server here, so the values are the defaults that were set; unknown keys read 0.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig sInstance = new FirebaseRemoteConfig();

    private final Map<String, Object> mValues = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return sInstance;
    }

    /** Replaces all values. */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        mValues.clear();
        mValues.putAll(defaults);
    }

    public synchronized long getLong(String key) {
        Object value = mValues.get(key);
        if (value instanceof Number) return ((Number) value).longValue();
        return value == null ? 0 : Long.parseLong(value.toString());
    }
}

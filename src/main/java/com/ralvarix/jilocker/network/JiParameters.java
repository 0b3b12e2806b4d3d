package com.ralvarix.jilocker.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The fields of a request, in the order they were added; a key added again takes the new value.
 */
public class JiParameters {
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

    public void add(String key, Object value) {
        mParams.put(key, value == null ? "" : String.valueOf(value));
    }

    public void remove(String key) {
        mParams.remove(key);
    }

    public Set<Map.Entry<String, String>> entrySet() {
        return mParams.entrySet();
    }
}

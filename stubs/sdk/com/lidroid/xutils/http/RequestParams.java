// Stand-in for xUtils 2: the form fields of a send, text or files; sent as multipart/form-data.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, Object> mBodyParams = new LinkedHashMap<String, Object>();

    public void addBodyParameter(String name, String value) {
        // A repeated name replaces the earlier value here, where xUtils sends both text fields.
        mBodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        mBodyParams.put(name, file);
    }

    /** The fields in the order added; each value is a String or a File. */
    public Map<String, Object> getBodyParams() {
        return Collections.unmodifiableMap(mBodyParams);
    }
}

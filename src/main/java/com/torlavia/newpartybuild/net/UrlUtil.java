package com.torlavia.newpartybuild.net;

import android.net.Uri;

/**
 * Reads query parameters from urls.
 */
public class UrlUtil {

    /**
     * The decoded value of the named query parameter, "" when the url has none.
     */
    public static String getParamValueForName(String url, String name) {
        // A malformed or null url also gives "", so callers never receive null.
        try {
            String value = Uri.parse(url).getQueryParameter(name);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}

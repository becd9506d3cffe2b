// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Header fields, names case-insensitive: those a request sends, or those of a reply with its
 * status code.
 */
public class Headers {

    private final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private int responseCode;
    private String location;

    public Headers() {
    }

    /**
     * Reads the reply of the connection; the Location is resolved against the connection's URL.
     */
    public Headers(HttpURLConnection connection) throws IOException {
        responseCode = connection.getResponseCode();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() != null) {
                values.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
        }
        String value = getValue("Location");
        if (value != null) {
            location = new URL(connection.getURL(), value).toString();
        }
    }

    public void set(String key, String value) {
        values.put(key, new ArrayList<>(Collections.singletonList(value)));
    }

    public void remove(String key) {
        values.remove(key);
    }

    public String getValue(String key) {
        List<String> list = values.get(key);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public Set<Map.Entry<String, List<String>>> entrySet() {
        return values.entrySet();
    }

    /**
     * The status code of the reply; 0 for request headers.
     */
    public int getResponseCode() {
        return responseCode;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return responseCode == 0 ? values.toString() : responseCode + " " + values;
    }
}

package com.brivatia.peanuthull.tunnel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类。
 * Every call goes to the same preferences file through the application context, so an Activity,
 * the Application or NoHttp's context all read and write the same keys.
 */
public class SPUtils {

    /**
     * Renaming this file loses every stored key, the device id from MacUtils included.
     */
    private static final String FILE_NAME = "tunnel_config";

    private static SharedPreferences getSp(Context context) {
        // The application context yields the same file whatever context is passed. MODE_PRIVATE
        // limits the file to this app.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue, Context context) {
        return getSp(context).getString(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        // apply updates memory at once and writes to disk in the background, so an immediate read
        // sees the value but a crash can lose it.
        getSp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defValue, Context context) {
        return getSp(context).getLong(key, defValue);
    }

    public static void putLong(String key, long value, Context context) {
        getSp(context).edit().putLong(key, value).apply();
    }

    public static void remove(String key, Context context) {
        getSp(context).edit().remove(key).apply();
    }
}

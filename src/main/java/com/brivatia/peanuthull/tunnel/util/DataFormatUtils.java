/*
 * Converts strings to numbers and timestamps without throwing on bad input. Null, empty or
 * unparsable text returns the given default, or 0 in the one-argument overloads.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DataFormatUtils {

    /**
     * Every exception is caught, so overflow also falls back: "2147483648" returns defValue, and
     * so does " 5", since parseInt does not trim spaces.
     */
    public static int string2Int(String data, int defValue) {
        int size = defValue;
        if (!TextUtils.isEmpty(data)) {
            try {
                size = Integer.parseInt(data);
            } catch (Exception e) {
                size = defValue;
            }
        }
        return size;
    }

    public static int string2Int(String data) {
        return string2Int(data,0);
    }

    public static long string2Long(String data, long defValue) {
        long size = defValue;
        if (!TextUtils.isEmpty(data)) {
            try {
                size = Long.parseLong(data);
            } catch (Exception e) {
                size = defValue;
            }
        }
        return size;
    }

    public static float string2Float(String data, float defValue) {
        float size = defValue;
        if (!TextUtils.isEmpty(data)) {
            // Unlike the integer parsers, parseFloat trims surrounding whitespace and accepts
            // forms like "1e3" (1000.0) and "NaN".
            try {
                size = Float.parseFloat(data);
            } catch (Exception e) {
                size = defValue;
            }
        }
        return size;
    }

    public static long string2Long(String data) {
        return string2Long(data,0);
    }

    /**
     * Returns epoch milliseconds, not seconds, for local midnight of a yyyy-MM-dd date in the
     * default time zone. The parser is lenient, so month 13 rolls into the next year. Unparsable
     * text gives 0.
     */
    public static long dataTransSecond(String data) {
        long time = 0l;
        if (!TextUtils.isEmpty(data)) {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                time = sf.parse(data).getTime();
            } catch (ParseException e) {
                time = 0l;
            }

        }
        return time;

    }

    public static long dataTransSecond(String data,String format) {
        long time = 0l;
        if (!TextUtils.isEmpty(data)) {
            // An invalid pattern throws IllegalArgumentException from this constructor, which the
            // ParseException catch does not cover.
            SimpleDateFormat sf = new SimpleDateFormat(format, Locale.getDefault());
            try {
                time = sf.parse(data).getTime();
            } catch (ParseException e) {
                time = 0l;
            }

        }
        return time;

    }

    /**
     * The byte range is -128 to 127, so "200" returns defValue.
     */
    public static byte string2Byte(String data, byte defValue) {
        byte size = defValue;
        if (!TextUtils.isEmpty(data)) {
            try {
                size = Byte.parseByte(data);
            } catch (Exception e) {
                size = defValue;
            }
        }
        return size;
    }
    public static byte string2Byte(String data) {
        return string2Byte(data,(byte) 0);
    }
}

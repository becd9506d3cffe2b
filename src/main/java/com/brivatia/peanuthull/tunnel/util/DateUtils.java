/*
 * Time helpers that shift timestamps between GMT and local time, format seconds as mm:ss, and read
 * the current weekday or date. Every offset comes from TimeZone.getDefault().getRawOffset(). That
 * value excludes daylight-saving time, so the shifts do not change with it.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * 时间格式处理工具类
 * </p>
 */

public class DateUtils {

    public static final int SECOND_MSEL = 1000;//秒到毫秒的乘基 1秒=1000毫秒
    public static final int MINUTE_SECOND = 60;//分钟到秒的乘基 1分钟=60秒
    public static final int HOUR_SECOND = 3600;//小时到秒的乘基 1小时=60分钟=3600秒
    public static final int DAY_HOUR = 24;//天到小时的乘基 1天=24小时

    /**
     * 格林威治时间 转本地时间
     */
    public static long getLocalTime(long date) {
        // In a UTC+8 zone the raw offset is 28,800,000 ms, so 0 becomes 28,800,000.
        return date + getRawOffsetMillis();
    }

    /**
     * 本地时间转格林威治时间
     */
    public static long getGMTTime(long date) {
        return date - getRawOffsetMillis();
    }

    /**
     * 获取系统当前格林威治时间
     */
    public static long getSystemCurrentGMTTimeMillis() {
        return System.currentTimeMillis() - getRawOffsetMillis();
    }

    /**
     * 获取当地时区距离格林威治时区的时差(单位:毫秒)
     */
    public static int getRawOffsetMillis() {
        return TimeZone.getDefault().getRawOffset();
    }

    /**
     * 获取当地时区距离格林威治时区的时差(单位:秒)
     */
    public static int getRawOffsetSecondTime() {
        // UTC+5:30 gives 19800 and UTC+8 gives 28800.
        return TimeZone.getDefault().getRawOffset() / SECOND_MSEL;
    }

    /**
     * 获取当地时区距离格林威治时区的时差(单位:分钟)
     */
    public static int getRawOffsetMinutes() {
        // UTC+5:45 gives 345 and UTC+8 gives 480; integer division drops any leftover seconds.
        return getRawOffsetMillis() / (SECOND_MSEL * MINUTE_SECOND);
    }

    /**
     * 将秒数格式化为 "mm:ss"
     */
    public static String getTimeStrBySecond(int second) {
        // Minutes are not folded into hours: 3725 seconds gives "62:05", and 65 gives "01:05".
        int m = second / 60;
        int s = second % 60;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(m < 10 ? "0" + m : m + "").append(":").append(s < 10 ? "0" + s : s + "");
        return stringBuilder.toString();
    }

    /**
     * 获取当前周几
     */
    public static int getWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the result runs from 0 for
        // Sunday to 6 for Saturday.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (week < 0) {
            week = 0;
        }
        return week;
    }

    public static String getDate() {
        // Formats today in the default time zone and locale.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sf.format(new Date());
    }

    /**
     * @param date yyyy-MM-dd
     */
    public static String getOldData(String date, int distanceDay) {
        // Null, empty or unparsable input returns an empty string.
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date dd = sf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dd);
            // Calendar normalises overflow: adding 3 days to the 30th of a 30-day month lands on
            // the 3rd of the next month. A negative distanceDay moves backwards.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + distanceDay);
            dd = calendar.getTime();
            // Formats, reparses and formats again; the result is the same yyyy-MM-dd text that
            // sf.format(dd) gives.
            return sf.format(sf.parse(sf.format(dd)));
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Tells the device's brand by comparing the lowercased Build.MANUFACTURER and Build.BRAND with
 * fixed names; the Huawei and Xiaomi checks each accept two names.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.os.Build;

import java.util.Locale;

/**
 * 按手机厂商（Build.MANUFACTURER / Build.BRAND）区分机型，用于显示对应的后台运行设置说明。
 */
public class BrandUtils {

    public static boolean isHuaWei() {
        return isBrand("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return isBrand("xiaomi", "redmi");
    }

    public static boolean isOPPO() {
        return isBrand("oppo");
    }

    public static boolean isVIVO() {
        return isBrand("vivo");
    }

    public static boolean isSamsung() {
        return isBrand("samsung");
    }

    private static boolean isBrand(String... names) {
        // String.valueOf turns a null field into the text 'null', so toLowerCase never sees null,
        // and Locale.ROOT keeps lowercasing independent of the user's language. Matching is exact:
        // 'Xiaomi' matches but 'Xiaomi Inc' does not.
        String manufacturer = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        String brand = String.valueOf(Build.BRAND).toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (manufacturer.equals(name) || brand.equals(name)) {
                return true;
            }
        }
        return false;
    }
}

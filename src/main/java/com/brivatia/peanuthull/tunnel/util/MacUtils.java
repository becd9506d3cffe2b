package com.brivatia.peanuthull.tunnel.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.peanuthull.tunnel.constant.Constants;

import java.util.Random;

/**
 * 设备标识（守护进程 -m 参数）
 */
public class MacUtils {

    /**
     * Returns the stored device id (the md5 of the OAID saved by LoginActivity, or one made here
     * before). Without one, an id is made from the md5 of the system time and a random number and
     * stored, so the device keeps the same id across launches.
     */
    public static String getRamdomSystemTimeMac(Context context) {
        String mac = SPUtils.getString(Constants.RAMDOM_SYSTEM_MAC_KEY, "", context);
        // An empty stored value counts as no id, so it is replaced just like a missing one.
        if (TextUtils.isEmpty(mac)) {
            // The random long tells apart two installs that first run in the same millisecond.
            mac = MD5.getMd5(System.currentTimeMillis() + "_" + new Random().nextLong());
            SPUtils.putString(Constants.RAMDOM_SYSTEM_MAC_KEY, mac, context);
        }
        return mac;
    }
}

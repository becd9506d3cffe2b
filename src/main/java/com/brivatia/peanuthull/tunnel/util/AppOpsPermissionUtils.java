/*
 * Opens a settings screen chosen by device brand. For five brands it targets a fixed vendor
 * activity. If no brand matches, or the package manager cannot resolve the chosen activity, it
 * falls back to this app's system details page.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 跳转到厂商的自启动/后台运行权限页面；找不到时打开本应用的系统详情页。
 */
public class AppOpsPermissionUtils {

    public static void toPermissionSetting(Activity activity) {
        Intent intent = new Intent();
        // Checks run in this order, so a device matching two brands gets the first one's screen.
        if (BrandUtils.isHuaWei()) {
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        } else if (BrandUtils.isXiaomi()) {
            intent.setComponent(new ComponentName("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        } else if (BrandUtils.isOPPO()) {
            intent.setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
        } else if (BrandUtils.isVIVO()) {
            intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
        } else if (BrandUtils.isSamsung()) {
            intent.setComponent(new ComponentName("com.samsung.android.lool",
                    "com.samsung.android.sm.ui.battery.BatteryActivity"));
        }
        // Without the resolveActivity check, a vendor screen absent on this device would make
        // startActivity throw ActivityNotFoundException.
        if (intent.getComponent() == null || activity.getPackageManager().resolveActivity(intent, 0) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }
}

/*
 * Switches an activity's window into and out of full screen by setting and clearing window flags.
 * On devices where BuildConfig.hasLollipop() is true, entering full screen also adds
 * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, a flag that exists only from Android 5.0.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.WindowManager;

/**
 * <p>
 * 全屏切换
 * </p>
 */

public class DisplayUtils {

    /**
     * 切换至全屏
     */
    public static void setFullScreen(Activity activity) {
        // Using FLAG_FULLSCREEN as both value and mask turns that bit on and leaves other flags
        // alone. The TRANSLUCENT format lets the window surface carry transparency.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (BuildConfig.hasLollipop()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    /**
     * 退出全屏
     */
    public static void quitFullScreen(Activity activity) {
        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Only the full-screen bit is cleared through the attributes; FLAG_LAYOUT_NO_LIMITS is
        // then dropped as well.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attrs);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static void quitFullScreenDisplay(Activity activity) {
        // Sets full screen and the bar-background flag, then clears full screen again at once. The
        // net effect matches quitFullScreen, plus FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS where
        // hasLollipop is true.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (BuildConfig.hasLollipop()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attrs);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}

/*
 * Lets activities draw content under a transparent or tinted status bar and switch the status bar
 * icons between light and dark. setTranslucentForImageView builds on setTransparent and can push
 * one view down by getStatusBarHeight, and the two mode methods only flip the light-status-bar
 * flag.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具：透明状态栏（内容延伸到状态栏下）和状态栏图标深浅色。
 */
public class StatusBarUtil {

    /**
     * Reads the platform dimension by name and gives 0 when the system does not define it, so
     * callers may add the result without checking.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 全透明状态栏，布局延伸到状态栏下面
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag would draw its own scrim and override the colour set below, and the
        // system-bar-backgrounds flag is needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The old flags are OR-ed in so the ones already set stay; LAYOUT_FULLSCREEN lets the
        // layout go under the status bar, and LAYOUT_STABLE keeps the insets steady.
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 透明状态栏上盖一层 statusBarAlpha（0-255）的黑色；needOffsetView 不为空时下移一个状态栏高度
     */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        setTransparent(activity);
        // For example, an alpha of 128 gives a black layer about half opaque.
        activity.getWindow().setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
        if (needOffsetView != null) {
            // The padding is added to what is already there, so each call moves the view down by
            // one more status bar height.
            needOffsetView.setPadding(needOffsetView.getPaddingLeft(),
                    needOffsetView.getPaddingTop() + getStatusBarHeight(activity),
                    needOffsetView.getPaddingRight(), needOffsetView.getPaddingBottom());
        }
    }

    /**
     * 浅色模式：状态栏图标为白色（Android M 及以上）
     */
    public static void setLightMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Only the light-status-bar bit is cleared, and every other system UI flag is kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 深色模式：状态栏图标为黑色（Android M 及以上）
     */
    public static void setDarkMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}

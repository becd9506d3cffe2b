/*
 * Finds the directory holding the app's native libraries. It cuts the APK resource path right
 * after the package-name segment and looks there for a "lib" folder. It returns the first
 * subdirectory that listFiles gives, with a trailing slash. Whenever a step fails, it falls back
 * to /data/data/<package>/lib/.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;

public class SandboxUtils {
    private static String DATA_APP_PATH = "/data/data/";

    private static final String TAG = "SandboxUtils";

    public static String getSandboxLibPath(Context context) {
        String resourcePath = context.getPackageResourcePath();
        String packageName = context.getPackageName();
        // For "/data/app/com.a.b-1/base.apk" with package "com.a.b", the cut below gives
        // "/data/app/com.a.b-1". A subfolder such as lib/arm64 then gives
        // "/data/app/com.a.b-1/lib/arm64/".
        int pos = resourcePath.indexOf(packageName);
        String ndkLib = null;
        if (pos == -1) {
            Log.i(TAG, "[SandboxUtils] index of " + packageName + " == -1.");
            ndkLib = getDefaultSandboxLibPath(packageName);
        } else {
            // 自动定位沙箱目录
            Log.i(TAG, "[SandboxUtils] app resource path: " + resourcePath);
            // When no slash follows, indexOf returns -1 and the path is kept whole.
            int slashPos = resourcePath.indexOf("/", pos);
            if (slashPos > pos) {
                resourcePath = resourcePath.substring(0, slashPos);
            }
            Log.i(TAG, "[SandboxUtils] app sandbox path: " + resourcePath);
            File libDir = new File(resourcePath, "lib");
            boolean exist = false;
            if (libDir.exists()) {
                if (libDir.isDirectory()) {
                    exist = true;
                }
            }
            if (exist) {
                // Takes the first folder in whatever order listFiles returns.
                File[] dstLibDirs = searchSubFolder(resourcePath + "/lib");
                if (dstLibDirs != null && dstLibDirs.length > 0) {
                    ndkLib = dstLibDirs[0].getAbsolutePath() + "/";
                    Log.i(TAG, "[SandboxUtils] app library path: " + ndkLib);
                } else {
                    ndkLib = getDefaultSandboxLibPath(packageName);
                }
            } else {
                ndkLib = getDefaultSandboxLibPath(packageName);
            }
        }
        return ndkLib;
    }

    private static String getDefaultSandboxLibPath(String packageName) {
        return DATA_APP_PATH + packageName + "/lib/";
    }

    /**
     * Returns only subdirectories. Returns null when the path is missing or not a directory, since
     * listFiles then returns null.
     */
    private static File[] searchSubFolder(String path) {
        File[] appDir = null;
        try {
            File f = new File(path);
            appDir = f.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory()) {
                        Log.i(TAG, "folder:" + pathname.getAbsolutePath());
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appDir;
    }
}

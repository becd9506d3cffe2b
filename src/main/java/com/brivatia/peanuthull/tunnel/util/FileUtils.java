/*
 * Gives paths from the application context kept by ContextHolder and runs recursive file
 * operations. deleteAllFile removes children depth-first before the entry itself. copyFolder
 * mirrors a source tree into a destination, creating directories as it goes and stopping at the
 * first failure.
 */
package com.brivatia.peanuthull.tunnel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用私有目录与文件操作。The directories come from the application context kept by ContextHolder,
 * so they can be read before any Activity exists (e.g. in a static initializer).
 */
public class FileUtils {

    /**
     * 应用私有文件目录 (files)
     */
    public static String getFileDirPath() {
        return ContextHolder.getContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 应用私有缓存目录 (cache)，不存在时由系统创建
     */
    public static String getCacheDirPath() {
        return ContextHolder.getContext().getCacheDir().getAbsolutePath();
    }

    public static boolean fileIsExists(String filePath) {
        return new File(filePath).exists();
    }

    /**
     * 删除文件或目录（含其全部内容）
     */
    public static void deleteAllFile(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so a file goes
        // straight to delete; delete results are ignored, so a failed removal goes unreported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFile(child);
            }
        }
        file.delete();
    }

    /**
     * 把 srcPath 目录下的全部内容复制到 dstPath 目录，目录不存在时创建；任一文件失败返回 false
     */
    public static boolean copyFolder(String srcPath, String dstPath) {
        File[] children = new File(srcPath).listFiles();
        File dst = new File(dstPath);
        // Fails when the source cannot be listed, or when the destination is not a directory and
        // cannot be created.
        if (children == null || !(dst.isDirectory() || dst.mkdirs())) {
            return false;
        }
        for (File child : children) {
            String target = dstPath + File.separator + child.getName();
            if (child.isDirectory()) {
                // A failure deep in the tree returns false at once, leaving whatever was already
                // copied in place.
                if (!copyFolder(child.getPath(), target)) {
                    return false;
                }
            } else {
                // Try-with-resources closes both streams even when the copy fails; an existing
                // target file is overwritten.
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } catch (IOException e) {
                    LogUtil.e("FileUtils", "copy " + child + " fail: " + e.getMessage());
                    return false;
                }
            }
        }
        return true;
    }
}

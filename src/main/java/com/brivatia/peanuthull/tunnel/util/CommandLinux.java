/*
 * Wraps shell commands run through ShellProcess: copy, chmod, arbitrary commands, kill -9, and
 * process lookup by grepping ps output. The search helpers read the map returned by
 * ShellProcess.execCommand, using each key as a PID and testing each value for a keyword.
 * Arguments are pasted into the command text without quoting. Paths and keywords must therefore be
 * single shell words.
 */
package com.brivatia.peanuthull.tunnel.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * <PRE>
 *
 *    file_name : CommandLinux.java
 *    dese      : linux 命令：拷贝，权限更改，进程查询与结束
 *
 * </PRE>
 */

public class CommandLinux {


    /**
     * 文件拷贝指定目录
     */
    public static String copyCommand(String srcPath, String endPath, boolean isRoot) {
        // srcPath and endPath are joined with single spaces, so a path containing a space splits
        // into extra arguments.
        return ShellProcess.executeCommand("cp " + srcPath + " " + endPath, isRoot);
    }

    /**
     * 改变文件执行权限 777: 拥有者可读可写可执行 群组可读可写可执行 任何人均可读写执行
     */
    public static String chmodCommand(String filePath, boolean isRoot) {
        return ShellProcess.executeCommand("chmod 777 " + filePath, isRoot);
    }

    /**
     * 执行命令
     */
    public static String execCommand(String cmd, boolean isRoot) {
        return ShellProcess.executeCommand(cmd, isRoot);
    }

    /**
     * 查询so相关进程
     */
    public static HashMap<String, String> querySoCommand(boolean isRoot) {
        // Returns ShellProcess.execCommand's map for ps lines that match phtunnel.
        return ShellProcess.execCommand("ps | grep phtunnel", isRoot);
    }

    //截取文件名
    public static String findFilename(String filePath) {
        // Keeps everything after the last slash: "/data/local/phtunnel" gives "phtunnel", "a/b/"
        // gives an empty string, and a path with no slash comes back whole. A null path throws
        // NullPointerException.
        String strFilePath = filePath.trim();
        String fileName = strFilePath.substring(strFilePath.lastIndexOf("/") + 1);
        System.out.println("fileName = " + fileName);
        return fileName;
    }


    /**
     * The string the kill command returns is discarded.
     */
    public static void killCommand(final String pid, final boolean isRoot) {
        // kill runs on the caller's thread, so the signal is sent when the method returns.
        ShellProcess.executeCommand("kill -9 " + pid, isRoot);
    }

    public static void searchAndKill(String cmd, String keyWord, boolean isRoot) {
        try {
            LogUtil.i("phtunnel", "enter search and kill command:" + keyWord);
            // The ps lookup always runs without root; isRoot applies only to the kills.
            HashMap<String, String> resultHashMapData = ShellProcess.execCommand(
                    "ps | grep " + cmd, false);
            //区分大小写
            Iterator<Entry<String, String>> iterator = resultHashMapData
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                // Every matching entry is killed, not just the first, so a keyword shared by
                // several processes kills them all.
                if (value.contains(keyWord)) {
                    killCommand(key, isRoot);
                }
            }
        } catch (Exception e) {
            // Failures are printed and swallowed; the caller gets no sign of whether anything was
            // killed.
            e.printStackTrace();
        }
    }

    public static int search(String cmd, String keyWord) {
        try {
            LogUtil.d("phtunnel", "enter search command:" + keyWord);
            HashMap<String, String> resultHashMapData = ShellProcess.execCommand(
                    "ps | grep " + cmd, false);
            //区分大小写
            Iterator<Entry<String, String>> iterator = resultHashMapData
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (value.contains(keyWord)) {
                    // Returns the first match only. HashMap iteration order is unspecified, so
                    // with several matches the PID returned is not fixed. A non-numeric key
                    // converts to 0.
                    return DataFormatUtils.string2Int(key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // -1 means no match, or an exception during the lookup.
        return -1;
    }
}

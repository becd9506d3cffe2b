/*
 * Runs external commands through ProcessBuilder and reads their merged output line by line,
 * optionally collecting the lines into a list, and reads or sets Android system properties by
 * reflection. The private execute pairs its read loop with a ThreadTimeOut watchdog thread: the
 * reader resets the watchdog's counter when output changes, and the watchdog destroys the process
 * once the counter reaches the timeout or a watched file stops growing, which ends the read loop.
 * The public execute writes a command line plus two "exit" lines to the child's stdin and uses
 * ShellThreadTimeOut the same way. Failures come back as "error:..." entries in the result list
 * rather than as exceptions.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RunTime {

    private static String TAG = "RunTime";

    /**
     * Delegates with no check file, so the watchdog here can only be a silence timeout, started
     * when timeout > 0; returns null when needResult is false.
     */
    public static List<String> execEX(String[] cmds, int timeout, boolean needResult, boolean shows) {
        return execute(cmds, timeout, null, needResult, shows);
    }

    /**
     * The timeout is in milliseconds, since the watchdog adds 1000 per second. A positive timeout
     * takes precedence over checkFile, and with neither set no watchdog runs.
     */
    private static List<String> execute(String[] cmds, int timeout, String checkFile, boolean needResult, boolean shows) {
        Process process = null;
        List<String> resultList = null;
        if (needResult) {
            resultList = new ArrayList<>();
        }
        BufferedReader bufferedReader = null;
        ThreadTimeOut threadTimeOut = null;
        try {
            ProcessBuilder pb = new ProcessBuilder(cmds);
            // Copies the ANDROID_PROPERTY_WORKSPACE system property into the child's environment,
            // using an empty string when it cannot be read.
            pb.environment().put("ANDROID_PROPERTY_WORKSPACE", getString("ANDROID_PROPERTY_WORKSPACE", ""));
            // Merging stderr into stdout lets the single reader below drain both streams.
            pb.redirectErrorStream(true);
            process = pb.start();

            try {
                String arr = Arrays.toString(cmds);
                // Drops everything up to the first comma, i.e. the program name: "[sh, -c, ls]" is
                // logged as "[ -c, ls]". With no comma, indexOf gives -1, the cut starts at 0, and
                // the whole string is kept.
                arr = arr.substring(arr.indexOf(",") + 1);
                Log.i(TAG, "[" + arr);
            } catch (Exception e) {
                Log.e(TAG, "arrays error:" + e.getMessage());
            }

            if (timeout > 0) {
                threadTimeOut = new ThreadTimeOut(timeout, process);
            } else if (checkFile != null) {
                threadTimeOut = new ThreadTimeOut(checkFile, process);
            }

            if (threadTimeOut != null) {
                threadTimeOut.start();
            }

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            String lastLine = "";
            long logTime = 0;
            // The loop ends at EOF, which comes when the child exits or when the watchdog destroys
            // it.
            while ((line = bufferedReader.readLine()) != null) {
                if (shows) {
                    Log.d(TAG, "O====>" + line);
                } else if (checkFile == null) {
                    // Without shows and without a check file, at most one line is logged every 3
                    // seconds; in check-file mode without shows, nothing is logged.
                    if (System.currentTimeMillis() - logTime > 3 * 1000) {
                        Log.d(TAG, "O====>" + line);
                        logTime = System.currentTimeMillis();
                    }
                }

                // Empty lines and lines starting with "received" never reach the result list.
                if (resultList != null && !line.isEmpty()) {
                    if (!line.startsWith("received"))
                        resultList.add(line);
                }
                // The counter is reset only when a line differs from the previous one, so repeated
                // identical output still counts as silence. When the third argument starts with
                // "ping", it is never reset. For example, {"sh", "-c", "ping host"} with timeout
                // 10000 is killed after about 10 s, whatever it prints.
                if (threadTimeOut != null && timeout > 0) {
                    if (!line.equals(lastLine)) {
                        if (cmds.length > 2) {
                            if (!cmds[2].startsWith("ping")) {
                                threadTimeOut.clearCount();
                                lastLine = line;
                            }
                        } else {
                            threadTimeOut.clearCount();
                            lastLine = line;
                        }
                    }
                }
            }
            if (threadTimeOut != null) {
                // The error is read before interrupting. The interrupt stops the watchdog, whose
                // finally block then destroys the process.
                String errorInfo = threadTimeOut.getError();
                threadTimeOut.interrupt();
                if (resultList != null) {
                    if (errorInfo != null) {
                        resultList.add(errorInfo);
                    } else if (checkFile != null) {
                        File f = new File(checkFile);
                        // In check-file mode, with no watchdog error, a missing or empty file
                        // still yields an error entry.
                        if (!f.exists() || f.length() == 0) {
                            resultList.add("error:check file is error");
                        }
                    }
                }
            } else {
                // With no watchdog thread to do it, the process is destroyed here.
                process.destroy();
            }

        } catch (Exception e) {
            // This one exception message becomes a fixed result entry. Any other exception is only
            // logged, and whatever lines were collected so far are returned.
            if (e.getMessage() != null && e.getMessage().contains("Working Directory: null Environment:")) {
                if (resultList != null) {
                    resultList.add("Command: null Environment");
                }
            } else {
                Log.d(TAG, "" + e.getMessage());
            }
        }
        return resultList;
    }

    /**
     * Watchdog with two modes, chosen by the constructor: a silence timer, or polling of a file's
     * size. Whichever way run exits, including by interrupt, its finally block destroys the
     * process, which unblocks the reader's readLine.
     */
    private static class ThreadTimeOut extends Thread {

        private int mTimeout;
        /**
         * Reset from the reading thread while the watchdog adds to it.
         */
        final AtomicInteger count = new AtomicInteger();
        private Process process;
        private String error;
        private String checkFile;

        public ThreadTimeOut(int timeout, Process process) {
            this.mTimeout = timeout;
            this.process = process;
        }

        public ThreadTimeOut(String checkFile, Process process) {
            this.checkFile = checkFile;
            this.process = process;
        }

        String getError() {
            return error;
        }

        void clearCount() {
            count.set(0);
        }

        @Override
        public void run() {
            try {
                if (mTimeout != 0) {
                    // Sleeps in 1 s steps, adding 1000 each time. With timeout 5000 and no
                    // clearCount, this gives about five sleeps before the timeout is declared.
                    while (count.get() < mTimeout) {
                        Thread.sleep(1000);
                        count.addAndGet(1000);
                    }
                    Log.e(TAG, process.toString() + " TIMEOUT");
                    error = "error:TIMEOUT";
                    return;
                } else if (this.checkFile != null) {
                    // Waits for the file to exist and be non-empty, checking every 2 s. It gives
                    // up once i passes 50, which is after 51 sleeps, about 102 s.
                    int i = 0;
                    File f = new File(this.checkFile);
                    while ((!f.exists() || f.length() <= 0)) {
                        if (i > 50) {
                            error = "error:TIMEOUT";
                            Log.e(TAG, "error:TIMEOUT");
                            return;
                        }
                        Log.e(TAG, "checkFile is empty!");
                        Thread.sleep(2000);
                        i++;
                    }
                    int maxCount = 0;
                    long length = 0;
                    // Polls the size every 5 s, measuring directories with du. The check fails
                    // after 13 unchanged readings in a row, about 65 s without growth. If the file
                    // disappears, the loop ends without an error.
                    while (f.exists()) {
                        long newLength = f.length();
                        if (f.isDirectory()) {
                            newLength = getLocalFolderSize(this.checkFile);
                        }
                        if (newLength == length) {
                            maxCount++;
                            Log.e(TAG, "maxCount:" + maxCount);
                            if (maxCount > 12) {
                                Log.e(TAG, "校验到文件长时间无变化，强制中断操作");
                                error = "error:校验到文件长时间无变化，强制中断操作";
                                return;
                            }
                        } else {
                            // Any change in size resets the run of unchanged readings.
                            if (maxCount != 0) {
                                maxCount = 0;
                            }
                        }
                        Thread.sleep(5000);
                        length = newLength;
                    }
                }
            } catch (InterruptedException e) {
                // 被中断时直接结束
            } finally {
                process.destroy();
            }
        }
    }

    /**
     * Silence timer like ThreadTimeOut's timeout mode, without file checking. A negative timeout
     * skips the wait and marks a timeout at once.
     */
    private static class ShellThreadTimeOut extends Thread {

        private int mTimeout;
        final AtomicInteger count = new AtomicInteger();
        private Process process;
        private String error;

        public ShellThreadTimeOut(int timeout, Process process) {
            this.mTimeout = timeout;
            this.process = process;
        }

        String getError() {
            return error;
        }

        void clearCount() {
            count.set(0);
        }

        @Override
        public void run() {
            try {
                if (mTimeout != 0) {
                    while (count.get() < mTimeout) {
                        Thread.sleep(1000);
                        count.addAndGet(1000);
                    }
                    error = "error:TIMEOUT";
                }
            } catch (InterruptedException e) {
                // 被中断时直接结束
            } finally {
                process.destroy();
                process = null;
            }
        }
    }

    /**
     * Looked up on first use and cached. A failed lookup leaves the field null, so the next call
     * tries again.
     */
    private static Method getLongMethod;
    private static Method getStringMethod;
    private static Method getIntMethod;
    private static Method getBooleanMethod;

    /**
     * Any failure, such as the class or method being unavailable or the invoke throwing, returns
     * def. The other getters follow the same pattern.
     */
    public static long getLong(String key, long def) {
        try {
            if (getLongMethod == null) {
                getLongMethod = Class.forName("android.os.SystemProperties").getMethod("getLong", String.class, long.class);
            }
            // The receiver is null because SystemProperties methods are static.
            return (long) getLongMethod.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static String getString(String key, String def) {
        try {
            if (getStringMethod == null) {
                getStringMethod = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            }
            return (String) getStringMethod.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static int getInt(String key, int def) {
        try {
            if (getIntMethod == null) {
                getIntMethod = Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class);
            }
            return (int) getIntMethod.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        try {
            if (getBooleanMethod == null) {
                getBooleanMethod = Class.forName("android.os.SystemProperties").getMethod("getBoolean", String.class, boolean.class);
            }
            return (boolean) getBooleanMethod.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Looks the method up on every call. Failures are only printed, never thrown.
     */
    public static void setProperty(String key, String value) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method method = c.getMethod("set", new Class[]{String.class, String.class});
            method.invoke(c, new Object[]{key, value});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cmds should start a program that reads commands from stdin. logMsg is the command line
     * written to it. Returns null when needResult is false; otherwise the list holds every output
     * line, plus a timeout error or an exception message.
     */
    public static List<String> execute(String[] cmds, String logMsg, int timeout, boolean needResult) {
        List<String> resultList = null;
        DataOutputStream dataOutputStream = null;
        BufferedReader bufferedReader = null;
        Process process = null;
        ShellThreadTimeOut threadTimeOut = null;
        try {
            if (needResult) {
                resultList = new ArrayList<>();
            }
            String res;
            // Stderr is merged into stdout, so an unread error pipe cannot stall the child.
            process = new ProcessBuilder(cmds).redirectErrorStream(true).start();

            Log.i(TAG, Arrays.toString(cmds) + "/n " + logMsg);

            dataOutputStream = new DataOutputStream(process.getOutputStream());
            dataOutputStream.writeBytes(logMsg + "\n");
            dataOutputStream.flush();
            // The two "exit" lines follow the command so that the child stops after running it and
            // readLine can reach EOF.
            dataOutputStream.writeBytes("exit\n" + "exit\n");
            dataOutputStream.flush();

            // A timeout of 0 means no watchdog at all.
            if (timeout != 0) {
                threadTimeOut = new ShellThreadTimeOut(timeout, process);
            }

            if (threadTimeOut != null) {
                threadTimeOut.start();
            }

            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((res = bufferedReader.readLine()) != null) {
                Log.i(TAG, "O====>" + res);
                if (resultList != null) {
                    resultList.add(res);
                }
                if (threadTimeOut != null) {
                    // Here every line resets the counter, repeated lines included.
                    threadTimeOut.clearCount();
                }
            }
            if (threadTimeOut != null) {
                String errorInfo = threadTimeOut.getError();
                threadTimeOut.interrupt();
                if (resultList != null && errorInfo != null) {
                    resultList.add(errorInfo);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "" + e.getMessage());
            if (resultList != null) {
                resultList.add(e.getMessage());
            }
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
            }

            try {
                // exitValue throws while the process is still running; it is destroyed then too.
                if (process == null || process.exitValue() == 0) {
                } else {
                    process.destroy();
                }
            } catch (Exception e) {
                System.out.println("");
                process.destroy();
            }
        }
        return resultList;
    }

    /**
     * 通过 du -s 获取文件夹占用大小，路径不存在时取其父目录
     */
    public static long getLocalFolderSize(String path) {
        // Returns 0 on any failure, including output that cannot be parsed.
        long size = 0;
        File file = new File(path);
        if (!file.exists()) {
            // A missing path is replaced by its parent, so "/sdcard/x/new.bin" that does not exist
            // is measured as "/sdcard/x".
            path = file.getParent();
        }
        String[] storageDirectory = new String[]{"du", "-s", path};
        try {
            // Timeout 0 and no check file, so no watchdog runs; shows logs every line.
            List<String> resultList = execute(storageDirectory, 0, null, true, true);
            if (resultList.size() > 0) {
                // du prints the total last; error lines merged from stderr (an unreadable
                // subfolder) come before it.
                String last = resultList.get(resultList.size() - 1);
                // Skips a final line reporting a missing file, in English or in its localized
                // form. Output such as "4096\t/sdcard/x" yields 4096.
                if (!last.toLowerCase().contains("no such file") && !last.contains("没有那个文件")) {
                    // Keeps the text before the first "/" in du's output, which is the size
                    // column. Without a number there, the size stays 0.
                    size = Long.valueOf(last.substring(0, last.indexOf("/")).trim());
                }
            }
        } catch (Exception e) {

        }
        return size;
    }
}

// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs downloads on three background threads and reports to the listener on the main thread. The
 * body is written to fileName.nohttp beside the target and renamed when complete, so an
 * interrupted or cancelled download can be resumed.
 */
public class DownloadQueue {

    private static final String TEMP_SUFFIX = ".nohttp";

    private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "NoHttp-Download");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<DownloadRequest> requests = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public void add(int what, DownloadRequest request, DownloadListener listener) {
        requests.add(request);
        executor.execute(() -> {
            try {
                download(what, request, listener);
            } catch (Exception e) {
                handler.post(() -> listener.onDownloadError(what, e));
            } finally {
                requests.remove(request);
            }
        });
    }

    /**
     * Cancels the queued and running downloads whose cancel sign equals sign.
     */
    public void cancelBySign(Object sign) {
        for (DownloadRequest request : requests) {
            if (sign.equals(request.getCancelSign())) {
                request.cancel();
            }
        }
    }

    private void download(int what, DownloadRequest request, DownloadListener listener) throws IOException {
        File file = new File(request.getFileDir(), request.getFileName());
        if (file.exists()) {
            if (!request.isDeleteOld()) {
                handler.post(() -> listener.onFinish(what, file.getAbsolutePath()));
                return;
            }
            file.delete();
        }
        if (request.isCanceled()) {
            handler.post(() -> listener.onCancel(what));
            return;
        }
        File temp = new File(request.getFileDir(), request.getFileName() + TEMP_SUFFIX);
        long partSize = request.isRange() && temp.exists() ? temp.length() : 0;
        if (partSize > 0) {
            request.setHeader("Range", "bytes=" + partSize + "-");
        } else {
            request.remove("Range");
        }
        HttpURLConnection connection = request.execute();
        try {
            Headers headers = new Headers(connection);
            if (headers.getResponseCode() >= 400) {
                throw new IOException("HTTP " + headers.getResponseCode() + " for " + request.url());
            }
            // A server that ignores the range sends the whole file again.
            boolean isResume = partSize > 0 && headers.getResponseCode() == 206;
            long rangeSize = isResume ? partSize : 0;
            long length = connection.getContentLengthLong();
            long allCount = length < 0 ? 0 : rangeSize + length;
            handler.post(() -> listener.onStart(what, isResume, rangeSize, headers, allCount));
            new File(request.getFileDir()).mkdirs();
            long fileCount = rangeSize;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp, isResume)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (request.isCanceled()) {
                        handler.post(() -> listener.onCancel(what));
                        return;
                    }
                    out.write(buffer, 0, count);
                    fileCount += count;
                    int progress = allCount > 0 ? (int) (fileCount * 100 / allCount) : 0;
                    if (allCount > 0 && progress != lastProgress) {
                        lastProgress = progress;
                        long current = fileCount;
                        handler.post(() -> listener.onProgress(what, progress, current));
                    }
                }
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp + " to " + file);
            }
            handler.post(() -> listener.onFinish(what, file.getAbsolutePath()));
        } finally {
            connection.disconnect();
        }
    }
}

// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.BasicRequest;
import com.yolanda.nohttp.RequestMethod;

/**
 * A GET whose body is saved as fileFolder/fileName.
 */
public class DownloadRequest extends BasicRequest {

    private final String fileFolder;
    private final String fileName;
    private final boolean isRange;
    private final boolean isDeleteOld;
    private Object cancelSign;
    private volatile boolean canceled;

    public DownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        super(url, RequestMethod.GET);
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    public String getFileDir() {
        return fileFolder;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isRange() {
        return isRange;
    }

    public boolean isDeleteOld() {
        return isDeleteOld;
    }

    /**
     * The sign DownloadQueue.cancelBySign matches, compared with equals.
     */
    public void setCancelSign(Object sign) {
        this.cancelSign = sign;
    }

    public Object getCancelSign() {
        return cancelSign;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}

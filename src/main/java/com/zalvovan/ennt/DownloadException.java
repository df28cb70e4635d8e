package com.zalvovan.ennt;

/**
 * Ends a download run with the status to record against the file it names.
 */
public class DownloadException extends Exception {
    public final String downloadingFile;
    public final DownloadFileStatus.Status status;

    public DownloadException(String downloadingFile, DownloadFileStatus.Status status) {
        super(downloadingFile + ": " + status);
        this.downloadingFile = downloadingFile;
        this.status = status;
    }
}

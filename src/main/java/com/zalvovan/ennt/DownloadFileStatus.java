package com.zalvovan.ennt;

/**
 * The state of one requested file, saved by name in downloadStatus.txt.
 */
public class DownloadFileStatus {

    public enum Status {
        NotStarted,
        Downloading,
        DownloadComplete,
        Complete,
        ErrorMD5Mismatch,
        ErrorNetworkError,
        ErrorNotFound,
        ErrorUnknown,
        ErrorCancelled;

        public boolean IsError() {
            return name().startsWith("Error");
        }
    }

    public Status status = Status.NotStarted;
}

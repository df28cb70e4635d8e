package com.zalvovan.ennt;

/**
 * One line of downloadRequest.txt: "remote|local|size|md5", or "remote|local|size" for a file
 * with no MD5 to check.
 */
public class DownloadFileRequest {
    public String filename;
    public String localFilename;
    public long fileSize;
    public String MD5;

    public void ReadFromTokens(String[] tokens) {
        filename = tokens[0];
        localFilename = tokens[1];
        fileSize = Long.parseLong(tokens[2]);
        MD5 = tokens.length > 3 ? tokens[3] : null;
    }
}

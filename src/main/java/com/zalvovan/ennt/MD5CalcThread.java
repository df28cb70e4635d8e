package com.zalvovan.ennt;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Hashes a downloaded file on its own thread and compares the hex digest with the expected MD5,
 * ignoring case. A failure to read or hash the file is kept in lastException.
 */
public class MD5CalcThread extends Thread {
    public final String filename;
    private final String filePath;
    private final String md5;
    public volatile Exception lastException = null;
    private volatile boolean matched = false;

    public MD5CalcThread(String filename, String filePath, String md5) {
        this.filename = filename;
        this.filePath = filePath;
        this.md5 = md5;
    }

    @Override
    public void run() {
        try (InputStream input = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] data = new byte[8192];
            int read;
            while ((read = input.read(data)) != -1) {
                digest.update(data, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            matched = hex.toString().equalsIgnoreCase(md5);
        } catch (Exception e) {
            lastException = e;
        }
    }

    public boolean isMatched() {
        return matched;
    }
}

/*
 * Checks DownloadService end to end against an AssetServer that serves files from a temporary
 * folder. Each test writes a request file into a second temporary folder, starts a download, waits
 * for the finished callback and compares the status file the service writes. Request lines as used
 * here carry a remote name, a local name, a byte size and an optional MD5, separated by bars.
 * Status lines pair a name with a status. Setup binds the service once per test and points it at
 * both folders, and the callback keeps the last progress and finish values for the assertions.
 */
package com.zalvovan.ennt;

import android.content.Intent;

import com.epicgames.ue4.NativeSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule public TemporaryFolder folders = new TemporaryFolder();
    /**
     * served is the folder AssetServer hands out; local is where the service reads requests and
     * writes both the files and the status.
     */
    private File served, local;
    private AssetServer server;
    private DownloadService service;
    private DownloadFileStatus.Status finished;
    /**
     * Last progress as "downloaded/total". For example, 11 and 5 bytes give "16/16".
     */
    private String progress;

    @Before
    public void bind() throws Exception {
        served = folders.newFolder();
        local = folders.newFolder();
        server = new AssetServer(served);
        // The service is reached through its local binder, as a bound client would reach it.
        service = ((DownloadService.LocalBinder) Robolectric.setupService(DownloadService.class).onBind(new Intent())).getService();
        service.SetLocalPath(local.getPath());
        service.SetDownloadBaseUrl(server.baseUrl);
        service.registerCallback(new DownloadService.ICallback() {
            public void onProgressUpdate(long downloaded, long total) { progress = downloaded + "/" + total; }
            public void onDownloadFinished(DownloadFileStatus.Status lastError) { finished = lastError; }
        });
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    private static void write(File folder, String name, String text) throws Exception {
        Files.write(new File(folder, name).toPath(), text.getBytes());
    }

    private static String read(File folder, String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder, name).toPath()));
    }

    private static String md5(String text) throws Exception {
        // BigInteger drops leading zeros, so %032x pads the digest back to the 32 hex digits
        // written into request lines.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
    }

    /** Runs one download of the given request lines and returns downloadStatus.txt. */
    private String download(String requests) throws Exception {
        write(local, DownloadService.DownloadRequestFilename, requests);
        // Cleared first, because otherwise the wait below would return at once on the previous
        // run's status.
        finished = null;
        service.startDownload();
        // Holds the test until onDownloadFinished has run for this download.
        NativeSide.idleUntil(() -> finished != null);
        return read(local, DownloadService.DownloadStatusFilename);
    }

    @Test
    public void downloadsEveryRequestedFile() throws Exception {
        write(served, "a.pak", "alpha asset");
        write(served, "b.pak", "bravo");
        // "alpha asset" is 11 bytes and is saved under a different local name. b.pak has an empty
        // MD5 field. Both count toward the 16-byte total.
        assertEquals("a.pak|Complete\nb.pak|Complete\n", download("a.pak|a_local.pak|11|" + md5("alpha asset") + "\nb.pak|b.pak|5|\n"));
        assertEquals("alpha asset", read(local, "a_local.pak"));
        assertEquals("bravo", read(local, "b.pak"));
        assertEquals("16/16", progress);
        assertEquals(DownloadFileStatus.Status.Complete, finished);
    }

    @Test
    public void resumesPartialFilesAndSkipsCompleteOnes() throws Exception {
        write(served, "c.pak", "0123456789");
        write(local, "c.pak", "0123");
        write(local, "done.pak", "kept");
        // Sets up a half-done state: 4 of 10 bytes on disk marked Downloading, plus a file already
        // marked Complete. The expected 14/14 is 10 + 4, so the skipped file still counts toward
        // progress.
        write(local, DownloadService.DownloadStatusFilename, "c.pak|Downloading\ndone.pak|Complete\n");
        assertEquals("c.pak|Complete\ndone.pak|Complete\n", download("c.pak|c.pak|10\ndone.pak|done.pak|4\n"));
        assertEquals("0123456789", read(local, "c.pak"));
        assertEquals("14/14", progress);
    }

    @Test
    public void wholeReplyToAResumeIsWrittenFromTheStart() throws Exception {
        // With range requests refused, the server sends the whole file even though 4 bytes already
        // exist. The result must be the ten bytes once, not the old prefix followed by all ten.
        server.files.setAcceptRanges(false);
        write(served, "w.pak", "0123456789");
        write(local, "w.pak", "0123");
        write(local, DownloadService.DownloadStatusFilename, "w.pak|Downloading\n");
        assertEquals("w.pak|Complete\n", download("w.pak|w.pak|10\n"));
        assertEquals("0123456789", read(local, "w.pak"));
        assertEquals("10/10", progress);
    }

    @Test
    public void streamEndingEarlyIsANetworkError() throws Exception {
        write(served, "t.pak", "short");
        // The server holds 5 bytes but the request expects 9, so the stream ends short.
        assertEquals("t.pak|ErrorNetworkError\n", download("t.pak|t.pak|9\n"));
    }

    @Test
    public void md5MismatchIsRefetchedOnTheNextRun() throws Exception {
        write(served, "m.pak", "abcd");
        write(local, "m.pak", "zzzz");
        // The local file is marked DownloadComplete but its content is wrong. The first run
        // reports the mismatch and the second run fetches the file again.
        write(local, DownloadService.DownloadStatusFilename, "m.pak|DownloadComplete\n");
        String request = "m.pak|m.pak|4|" + md5("abcd") + "\n";
        assertEquals("m.pak|ErrorMD5Mismatch\n", download(request));
        assertEquals(DownloadFileStatus.Status.ErrorMD5Mismatch, finished);
        assertEquals("m.pak|Complete\n", download(request));
        assertEquals("abcd", read(local, "m.pak"));
    }

    @Test
    public void missingFileIsNotFoundAndBadLinesAreSkipped() throws Exception {
        // Lines with too few or too many fields are dropped, so only gone.pak is reported, and it
        // is absent from the server.
        assertEquals("gone.pak|ErrorNotFound\n", download("bad|line\ngone.pak|gone.pak|3\na|b|1|2|3\n"));
        assertEquals(DownloadFileStatus.Status.ErrorNotFound, finished);
    }
}

/*
 * Runs a bound Android service that downloads a list of files from a base URL into a local folder,
 * resuming partial files and tracking each file's state on disk. A background task reads the
 * request list and the saved states from two pipe-separated text files in the local folder. It
 * then fetches each file in name order, skipping finished ones and appending to partial ones with
 * an HTTP Range request. Every state change is written straight back to the status file, so a
 * later run picks up where this one stopped. MD5 checks run on separate threads while later files
 * download, and a registered callback gets byte progress and, at the end, the last error state.
 * SetLocalPath and SetDownloadBaseUrl must be called before startDownload, since every path and
 * URL is built from them.
 */
package com.zalvovan.ennt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DownloadService extends Service {

    private static final String TAG = "NEO-DownloadService";

    /**
     * Both methods are called on the main thread from the task's progress and finish hooks.
     * downloaded and total are byte counts, and total is the sum of the requested sizes.
     */
    public interface ICallback {
        void onProgressUpdate(long downloaded, long total);
        void onDownloadFinished(DownloadFileStatus.Status lastError);
    }

    /**
     * Both are kept without a trailing slash, so the join helpers below can add exactly one.
     */
    String localStorePath;
    String downloadBaseUrl;


    /**
     * Both files live in the local store folder next to the downloads. The request file is only
     * read; the status file is rewritten on each state change.
     */
    static final String DownloadRequestFilename = "downloadRequest.txt";
    static final String DownloadStatusFilename = "downloadStatus.txt";

    /**
     * Returned from onBind, so a client in the same process can cast it and call getService to
     * reach this instance directly.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Only one listener is held: registering again replaces it, and null turns the updates off.
     */
    private ICallback mCallback = null;

    public DownloadService() {
    }

    public void registerCallback(ICallback cb) {
        mCallback = cb;
    }

    /**
     * Drops a single trailing slash: "/data/files/" becomes "/data/files", while "/data/files//"
     * keeps one slash. An empty path stays empty.
     */
    public void SetLocalPath(String path) {
        int removeLen = path.length();
        if( removeLen>0 && path.charAt(removeLen-1)=='/' ) {
            --removeLen;
        }
        localStorePath = path.substring(0, removeLen);
    }

    /**
     * Trims the same way as SetLocalPath, so "base/" becomes "base" and
     * GetFullDownloadUrl("a.bin") then gives "base/a.bin".
     */
    public void SetDownloadBaseUrl(String url) {
        int removeLen = url.length();
        if( removeLen>0 && url.charAt(removeLen-1)=='/' ) {
            --removeLen;
        }
        downloadBaseUrl = url.substring(0, removeLen);
    }

    String GetFullDownloadUrl(String filename) {
        return downloadBaseUrl + "/" + filename;
    }

    String GetFullDownloadLocalPath(String filename) {
        return localStorePath + "/" + filename;
    }

    /**
     * Keyed by remote file name. TreeMap keeps the keys sorted, so states are saved and scanned in
     * name order.
     */
    Map<String, DownloadFileStatus> downloadFileStatus = new TreeMap<String, DownloadFileStatus>();

    /**
     * Keyed by remote file name, so a later line with the same name replaces an earlier one and
     * files are processed in name order.
     */
    Map<String, DownloadFileRequest> downloadRequest = new TreeMap<String, DownloadFileRequest>();

    /**
     * Rebuilds the request map from the request file. With no file the map stays empty and nothing
     * is downloaded. An IOException is logged, and the lines read before it are kept.
     */
    void LoadDownloadRequest() throws Exception {
        Log.i(TAG, "LoadDownloadRequest()");
        downloadRequest.clear();
        String filename = GetFullDownloadLocalPath(DownloadRequestFilename);

        File f= new File(filename);
        if (f.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(f));

                String line;
                while ((line = reader.readLine()) != null) {
                    Log.i(TAG, "LoadDownloadRequest line : " + line);
                    // split drops trailing empty tokens, so "a|b|c|" gives three tokens, not four.
                    // Lines of three or four tokens both go to ReadFromTokens; any other count is
                    // logged and skipped.
                    String strProp[] = line.split("\\|");
                    if( strProp.length == 4 ) {
                        DownloadFileRequest req = new DownloadFileRequest();
                        req.ReadFromTokens(strProp);
                        downloadRequest.put(req.filename, req);
                    } else if( strProp.length == 3 ){
                        DownloadFileRequest req = new DownloadFileRequest();
                        req.ReadFromTokens(strProp);
                        downloadRequest.put(req.filename, req);
                    } else {
                        Log.i(TAG, "LoadDownloadRequest unrecognized line : " + line);
                    }
                }
            }
            catch (IOException e) {
                Log.e(TAG, "LoadDownloadRequest Error : " + e.getMessage());
            }
            finally {
                if( reader != null) {
                    try {
                        reader.close();
                    } catch( IOException ex ) {
                        Log.e(TAG, "reader close fail: " + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Sums the declared sizes of all requested files to give the progress total, which is zero
     * when nothing is requested.
     */
    long GetTotalDownloadSize() {
        long ret = 0;
        for( final DownloadFileRequest filereq : downloadRequest.values() ) {
            ret += filereq.fileSize;
        }
        Log.i(TAG, "GetTotalDownloadSize: "+ ret);
        return ret;
    }

    /**
     * Maps a remote name to the name it is stored under locally. An empty string means the name is
     * not in the request list.
     */
    String getLocalFilenameByRemoteFileName(String remoteFilename) {
        Log.i(TAG, "getLocalFilenameByRemoteFileName for : " + remoteFilename);
        DownloadFileRequest req = downloadRequest.get(remoteFilename);
        if (null != req) {
            Log.i(TAG, "getLocalFilenameByRemoteFileName is : " + req.localFilename);
            return req.localFilename;
        }
        return "";
    }

    /**
     * Counts the bytes already on disk for files that have a saved state, so progress starts where
     * the last run left off. Files in ErrorMD5Mismatch are left out because the download loop
     * deletes them before fetching again. A file not yet on disk adds 0, since File.length returns
     * 0 for it.
     */
    long GetDownloadedSize() {
        Log.i(TAG, "GetDownloadedSize()");
        long ret = 0;
        Iterator it = downloadFileStatus.entrySet().iterator();
        while( it.hasNext() ) {
            Map.Entry pair = (Map.Entry)it.next();
            if( ((DownloadFileStatus) pair.getValue()).status == DownloadFileStatus.Status.ErrorMD5Mismatch )
                continue;

            String localFilename = getLocalFilenameByRemoteFileName((String) pair.getKey());
            if (localFilename == "") {
                Log.i(TAG, "no matching local filename. key: " + pair.getKey());
                continue;
            }
            String filename = GetFullDownloadLocalPath(localFilename);
            File f= new File(filename);
            ret += f.length();
        }

        return ret;
    }


    /**
     * Rebuilds the state map from lines of the form "name|State". An unknown state name makes
     * valueOf throw IllegalArgumentException, which leaves this method because only IOException is
     * caught here.
     */
    void LoadDownloadStatus() {
        Log.i(TAG, "LoadDownloadStatus()");
        downloadFileStatus.clear();
        String filename = GetFullDownloadLocalPath(DownloadStatusFilename);

        File f= new File(filename);
        if (f.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader( new FileReader(f));

                String line;

                while ((line = reader.readLine()) != null) {
                    Log.i(TAG, "LoadDownloadStatus line : " + line);
                    String strProp[] = line.split("\\|");
                    if( strProp.length == 2 ) {
                        DownloadFileStatus status;
                        status = new DownloadFileStatus();
                        status.status= DownloadFileStatus.Status.valueOf(strProp[1]);
                        downloadFileStatus.put(strProp[0], status);
                    } else {
                        Log.i(TAG, "LoadDownloadStatus unrecognized line : " + line);
                    }
                }
            }
            catch (IOException e) {
                Log.e(TAG, "LoadDownloadStatus Error : " + e.getMessage());
            }
            finally {
                if( reader != null) {
                    try {
                        reader.close();
                    } catch( IOException ex ) {
                        Log.e(TAG, "LoadDownloadStatus reader close error : " + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Rewrites the whole status file, with append set to false, as one "name|State" line per entry
     * in key order. Write errors are only logged, so the map in memory can then differ from the
     * file.
     */
    void SaveDownloadStatus() {

        String filename = GetFullDownloadLocalPath(DownloadStatusFilename);

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(filename, false));
            Iterator it = downloadFileStatus.entrySet().iterator();
            while( it.hasNext() ) {
                Map.Entry pair = (Map.Entry)it.next();
                writer.write( String.format("%s|%s\n", pair.getKey(), ((DownloadFileStatus)pair.getValue()).status.toString()) );
            }

            writer.flush();
        }
        catch (IOException e) {
            Log.e(TAG, "SaveDownloadStatus Error : " + e.getMessage());
        }
        finally {
            if( writer != null) {
                try {
                    writer.close();
                } catch( IOException ex ) {
                    Log.e(TAG, "SaveDownloadStatus writer close error : " + ex.getMessage());
                }
            }
        }

    }

    /**
     * Creates the entry on first use and saves at once, so every state change reaches disk before
     * the next step.
     */
    void SetDownloadStatus(String filename, DownloadFileStatus.Status status) {
        Log.i(TAG, "SetDownloadStatus : " + filename + " / " + status.toString());
        DownloadFileStatus dfs = downloadFileStatus.get(filename);
        if( dfs == null ) {
            dfs = new DownloadFileStatus();
            downloadFileStatus.put(filename, dfs);
        }
        dfs.status = status;

        SaveDownloadStatus();
    }

    /**
     * A file with no saved state counts as NotStarted.
     */
    DownloadFileStatus.Status GetDownloadStatus(String filename) {
        DownloadFileStatus dfs = downloadFileStatus.get(filename);
        if( dfs != null ) {
            return dfs.status;
        }
        return DownloadFileStatus.Status.NotStarted;
    }

    /**
     * Scans the states in key order and keeps the last one that IsError reports, or Complete if
     * there is none. With a=ErrorNotFound, b=Complete and c=ErrorNetworkError, the result is
     * ErrorNetworkError.
     */
    DownloadFileStatus.Status GetLastDownloadStatusError() {
        DownloadFileStatus.Status lastStatus = DownloadFileStatus.Status.Complete;
        for( final DownloadFileStatus downloadFilestatus : downloadFileStatus.values() ) {
            if( downloadFilestatus.status.IsError() ) {
                lastStatus = downloadFilestatus.status;
            }
        }
        return lastStatus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
       return mBinder;

    }

    /**
     * Holds the most recently started task; startDownload replaces it on each call.
     */
    DownloadAsyncTask task;

    /**
     * Each call builds a fresh task, because an AsyncTask instance can be executed only once.
     */
    public void startDownload() {
        Log.i(TAG, "startDownload()");

        task = new DownloadAsyncTask();
        task.execute();
    }

    /**
     * Reads the requests and states, downloads each file in turn, hands MD5 checks to threads and
     * records the outcome of each step. The parameters and the returned value are not used. Each
     * progress update is a pair: bytes so far and total bytes.
     */
    private class DownloadAsyncTask extends AsyncTask<String, Long, Long> {
        /**
         * Set from onCancelled and read inside the download loop.
         */
        private boolean isCanceled = false;
        /**
         * Holds the sum of requested sizes, set once at the start of doInBackground.
         */
        private long totalSize = 0;

        @Override
        protected void onCancelled() {
            isCanceled = true;
        }

        @Override
        protected void onPreExecute() {
            isCanceled = false;
        }

        @Override
        protected Long doInBackground(String... params) {
            Log.i(TAG, "doInBackground Start");

            // Holds the running MD5 threads keyed by remote name. Finished ones are removed after
            // each file, and the rest are joined after the loop.
            Map<String, MD5CalcThread> md5Thread = new TreeMap<String, MD5CalcThread>();
            InputStream input = null;
            OutputStream output = null;
            PowerManager.WakeLock wl = null;

            // Names the file being worked on, used to tag errors. It stays empty if loading fails
            // before the loop starts.
            String downloadingFile = "";

            try {
                // Both loads come first, because the total, the starting progress and the skip
                // decisions below all read these maps.
                LoadDownloadRequest();
                LoadDownloadStatus();
                totalSize = GetTotalDownloadSize();

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NkBackgroundDownloadWakeLock");


                long readCount = 0;

                // The lock is held for at most 20 minutes (1,200,000 ms) so the CPU keeps running
                // while the screen is off. It is released in the finally block.
                wl.acquire((1000 * 60) * 20); //20 minutes

                // Progress starts at the bytes already on disk, so a resumed run does not count
                // from zero.
                readCount = GetDownloadedSize();
                publishProgress(readCount, totalSize);
                // One 8192-byte buffer is reused for every file.
                byte data[] = new byte[8192];

                for( final DownloadFileRequest filereq : downloadRequest.values() ) {

                    downloadingFile = filereq.filename;

                    String fileDownloadUrl = GetFullDownloadUrl(downloadingFile);
                    String filePath = GetFullDownloadLocalPath(filereq.localFilename);
                    DownloadFileStatus.Status status = GetDownloadStatus(downloadingFile);

                    Log.i(TAG, "downloading.. filename: " + downloadingFile + " / status : " + status.toString());
                    Log.i(TAG, "downloading.. url: " + fileDownloadUrl + " / localPath : " + filePath);
                    // Complete files are skipped. ErrorMD5Mismatch files are deleted, so the fetch
                    // below starts from byte 0.
                    if (status == DownloadFileStatus.Status.Complete)
                        continue;

                    else if(status == DownloadFileStatus.Status.ErrorMD5Mismatch){
                        File tempFile = new File(filePath);
                        tempFile.delete();
                    }

                    URL url = new URL(fileDownloadUrl);
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    // Connect and read each wait at most 5000 ms. A stalled read throws, which
                    // ends the whole loop through the catches below.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // A file already at or past its declared size is not fetched again and goes
                    // straight to the checksum step.
                    File existFile = new File(filePath);
                    long existLength = 0;
                    if (existFile.exists()) {
                        existLength = existFile.length();
                        Log.i(TAG, "file exist download from " + existLength);
                    }

                    // only download when the local file is not complete yet
                    if (existLength < filereq.fileSize) {
                        SetDownloadStatus(downloadingFile, DownloadFileStatus.Status.Downloading);

                        // With 1000 bytes on disk and fileSize 5000, the header sent is "Range:
                        // bytes=1000-5000". With nothing on disk, no Range header is sent.
                        if (existLength != 0) {
                            String byteRange = "bytes=";
                            byteRange += existLength + "-";
                            connection.setRequestProperty("Range", byteRange + filereq.fileSize);
                        } //file's size not 0 = Resume download
                        connection.connect();
                        // For an HTTP error reply, HttpURLConnection.getInputStream throws here. A
                        // 404 arrives as FileNotFoundException and is recorded as ErrorNotFound
                        // below.
                        input = new BufferedInputStream(connection.getInputStream());
                        // Only a 206 reply carries the resumed range, which append mode adds after
                        // the bytes already on disk. Any other reply carries the whole file, so the
                        // file is written again from byte 0.
                        if (!existFile.exists() || connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                            output = new FileOutputStream(existFile);
                            // The old bytes were counted in the starting progress, so they are
                            // taken back out before the file is rewritten.
                            readCount -= existLength;
                            existLength = 0;
                        } else
                            output = new FileOutputStream(existFile, true);

                        // expect a 2xx response, so an error report isn't saved as the file
                        if (connection.getResponseCode() / 100 != 2) {
                            throw new DownloadException(downloadingFile, DownloadFileStatus.Status.ErrorNetworkError);
                        }

                        // With 1000 bytes on disk and fileSize 5000, 4000 bytes remain, read in
                        // chunks of at most 8192. The loop stops when nothing remains or the
                        // stream ends; an early end is a network error.
                        long remain_download = filereq.fileSize - existLength;
                        while (true) {
                            int read_bytes;
                            if (remain_download > data.length)
                                read_bytes = data.length;
                            else
                                read_bytes = (int) remain_download;
                            if (read_bytes <= 0)
                                break;

                            // read may return fewer bytes than asked, so remain_download tracks
                            // the true remainder.
                            int read = input.read(data, 0, read_bytes);
                            if (read == -1)
                                break;

                            output.write(data, 0, read);
                            readCount += read;
                            remain_download-=read;
                            publishProgress(readCount, totalSize);

                            if (isCanceled) {
                                SetDownloadStatus(downloadingFile, DownloadFileStatus.Status.ErrorCancelled);
                            }
                        }

                        output.flush();

                        // the stream ended before the declared size arrived
                        if (remain_download > 0)
                            throw new DownloadException(downloadingFile, DownloadFileStatus.Status.ErrorNetworkError);

                        // DownloadComplete means all bytes are on disk, but the checksum is not
                        // yet confirmed.
                        SetDownloadStatus(downloadingFile, DownloadFileStatus.Status.DownloadComplete);

                        // Nulling the streams keeps the finally block from closing them again.
                        try {
                            output.close();
                            output = null;
                            input.close();
                            input = null;
                        } catch (IOException ioe) {
                            Log.e(TAG, "close failed: " + ioe.getMessage());
                        }
                    }

                    // With an expected checksum, the file stays DownloadComplete until its thread
                    // finishes. Without one, it is marked Complete at once.
                    if (filereq.MD5 != null && filereq.MD5 != "") {

                        MD5CalcThread th = new MD5CalcThread(downloadingFile, filePath, filereq.MD5);

                        md5Thread.put(downloadingFile, th);

                        th.start();
                    } else {
                        SetDownloadStatus(downloadingFile, DownloadFileStatus.Status.Complete);
                    }

                    // Polls without waiting, so only threads that have already ended are handled.
                    // Finished entries are collected and removed after the loop, since removing
                    // them while iterating the entry set would throw
                    // ConcurrentModificationException.
                    List<String> removeList = new ArrayList<>();
                    for (Map.Entry<String, MD5CalcThread> entry : md5Thread.entrySet()) {
                        MD5CalcThread th = entry.getValue();
                        if (!th.isAlive()) {

                            // An exception from a thread is rethrown and ends the download loop
                            // through the catches below.
                            if (th.lastException != null) {
                                throw th.lastException;
                            }

                            if (th.isMatched()) {
                                SetDownloadStatus(th.filename, DownloadFileStatus.Status.Complete);
                                removeList.add(entry.getKey());
                            } else {
                                // A mismatch stops all further downloads, and the thrown status is
                                // saved for that file.
                                throw new DownloadException(th.filename, DownloadFileStatus.Status.ErrorMD5Mismatch);
                            }
                        }
                    }
                    for (final String s : removeList) {
                        md5Thread.remove(s);
                    }

                    if (isCanceled) {
                        SetDownloadStatus(downloadingFile, DownloadFileStatus.Status.ErrorCancelled);
                    }


                }
            } catch (DownloadException de) {
                // DownloadException carries the file it concerns, which can be an earlier file
                // whose MD5 thread failed.
                Log.e(TAG, "doInBackground throws DownloadException: " + de.status);
                SetDownloadStatus(de.downloadingFile, de.status);

            } catch (SocketException se) {
                // Failures other than DownloadException are charged to downloadingFile, the file
                // in progress when they occurred.
                Log.e(TAG, "doInBackground throws SocketException");
                SetDownloadStatus(downloadingFile, DownloadFileStatus.Status.ErrorNetworkError);

            } catch (FileNotFoundException fe) {
                Log.e(TAG, "doInBackground  FileNotFoundException");
                SetDownloadStatus(downloadingFile, DownloadFileStatus.Status.ErrorNotFound);

            } catch (Exception e) {
                Log.e(TAG, "doInBackground throws exception : " + e.getMessage());
                SetDownloadStatus(downloadingFile, DownloadFileStatus.Status.ErrorUnknown);

            } finally {
                // Runs on both success and failure, so the wake lock is released whenever it was
                // created and any open streams are closed.
                if (wl != null) {
                    try {
                        wl.release();
                    } catch (Exception e) {
                        Log.e(TAG, "WakeLock.release() throws exception : " + e.getMessage());
                    }
                }

                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "close failed: " + ioe.getMessage());
                }
            }

            try {

                // Runs even after the loop has failed, so checks already started still finish and
                // record Complete or ErrorMD5Mismatch. join blocks until each thread ends.
                for (Map.Entry<String, MD5CalcThread> entry : md5Thread.entrySet()) {
                    MD5CalcThread th = entry.getValue();
                    downloadingFile = th.filename;
                    th.join();

                    if (th.lastException != null) {
                        throw th.lastException;
                    }

                    if (th.isMatched()) {
                        SetDownloadStatus(th.filename, DownloadFileStatus.Status.Complete);
                    } else {
                        SetDownloadStatus(th.filename, DownloadFileStatus.Status.ErrorMD5Mismatch);
                    }
                }
            } catch (Exception ie) {
                // The first exception stops the remaining joins and marks the file being joined as
                // ErrorUnknown.
                Log.e(TAG, "exception thrown while md5 checking : " + ie.getMessage());
                SetDownloadStatus(downloadingFile, DownloadFileStatus.Status.ErrorUnknown);
            }

            Log.i(TAG, "Download Finished");
            return 0L;
        }

        /**
         * Runs on the main thread with the pair given to publishProgress: values[0] is bytes so
         * far and values[1] is the total.
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            if (mCallback != null) {
                mCallback.onProgressUpdate(values[0], values[1]);
            }
        }

        /**
         * Reports the last error state from the status map, or Complete when none of the saved
         * states is an error.
         */
        @Override
        protected void onPostExecute(Long bytes) {
            if (mCallback != null) {
                mCallback.onDownloadFinished(GetLastDownloadStatusError());
            }
        }
    };

}

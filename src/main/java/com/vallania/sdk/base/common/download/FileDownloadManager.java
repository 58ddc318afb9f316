/*
 * Keeps one download per url: downloadFile records listeners in RUNNING, and only the first caller
 * for a url starts download on the shared pool, while later callers join its list. download picks
 * a resume offset, marks the meta incomplete, streams the body through copy, then records the
 * final length, so FileCache.isCached(COMPLETE) holds only once the copy ends. RUNNING is the
 * shared state and is guarded by synchronizing on itself. A url's entry is removed before its
 * listeners hear the end, so a later call starts a fresh download.
 */
package com.vallania.sdk.base.common.download;

import android.os.Handler;
import android.os.Looper;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.download.httpclient.ClosingInputStream;
import com.vallania.sdk.base.common.download.httpclient.OkHttpConnection;
import com.vallania.sdk.base.common.download.request.DownloadRequest;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads a url into the {@link FileCache} on a background thread, going on from the bytes a
 * broken download left, and tells each listener of that url its progress and its end on the main
 * thread; 100 percent comes once the file is whole. Listeners of a url that is already downloading join that download.
 */
public final class FileDownloadManager {

    public interface FileDownloadListener {
        /** The file, or null and the reason. */
        void onFinished(File file, String error);

        /** Percent of the file downloaded so far. */
        default void onProgress(int percent) {
        }
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final HashMap<String, List<FileDownloadListener>> RUNNING = new HashMap<>();

    public static void downloadFile(String url, FileDownloadListener listener) {
        // The check and the insert share one lock, so two callers racing on the same url cannot
        // both start a download.
        synchronized (RUNNING) {
            List<FileDownloadListener> listeners = RUNNING.get(url);
            if (listeners != null) {
                listeners.add(listener);
                return;
            }
            listeners = new ArrayList<>();
            listeners.add(listener);
            RUNNING.put(url, listeners);
        }
        TaskExecutor.execute(() -> download(url), "downloadFile");
    }

    /** The listener hears no more of the url's download; the download goes on for the others. */
    public static void removeFileDownloadListener(String url, FileDownloadListener listener) {
        synchronized (RUNNING) {
            List<FileDownloadListener> listeners = RUNNING.get(url);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    static void download(String url) {
        File file = FileCache.getCacheFile(url);
        String error = null;
        try {
            if (file == null) {
                throw new IllegalStateException("no cache file for " + url);
            }
            String[] meta = FileCache.readMeta(file);
            // Resumes only when the meta and the file both exist: a 40000-byte file with meta asks
            // from byte 40000 on, and without meta the download starts at 0.
            long offset = meta != null && file.exists() ? file.length() : 0;
            OkHttpConnection connection = new OkHttpConnection();
            connection.connect(new DownloadRequest(url, offset));
            int code = connection.response.code();
            if (code != 200 && code != 206) {
                connection.response.close();
                throw new IllegalStateException("http status " + code);
            }
            // A 200 answer carries the whole file, so the offset drops to 0 and the stream below
            // overwrites the file instead of appending to it.
            if (code == 200) {
                offset = 0;
            }
            long length = connection.getContentLength();
            // Offset 40000 plus a content length of 60000 gives a total of 100000; an unknown
            // length gives -1, and copy then reports 0 percent throughout.
            long total = length < 0 ? -1 : offset + length;
            // Length -1 marks the file as still arriving, so COMPLETE checks fail until the final
            // length is written below.
            FileCache.writeMeta(file, -1, connection.response.header("Content-Type"));
            try (ClosingInputStream body = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(file, offset > 0)) {
                copy(url, body, out, offset, total);
            }
            FileCache.writeMeta(file, file.length(), connection.response.header("Content-Type"));
            progress(url, 100);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [FileDownloadManager] download failed: ", e));
            error = String.valueOf(e);
        }
        List<FileDownloadListener> listeners;
        synchronized (RUNNING) {
            // Removed under the lock, so later removals and joins no longer reach this list, which
            // is then walked off the lock.
            listeners = RUNNING.remove(url);
        }
        File done = error == null ? file : null;
        String reason = error;
        MAIN.post(() -> {
            for (FileDownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onFinished(done, reason);
                }
            }
        });
    }

    /**
     * written starts at the offset, so a resumed download reports from where it left off. percent
     * is capped at 99, leaving 100 to download, and is posted after a flush only when it changes:
     * a total of 100000 with 57000 written gives 57.
     */
    static void copy(String url, InputStream in, FileOutputStream out, long written, long total) throws Exception {
        byte[] buffer = new byte[16 * 1024];
        int lastPercent = -1;
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            written += n;
            int percent = total > 0 ? (int) Math.min(99, written * 100 / total) : 0;
            if (percent != lastPercent) {
                lastPercent = percent;
                out.flush();
                progress(url, percent);
            }
        }
    }

    static void progress(String url, int percent) {
        List<FileDownloadListener> listeners;
        synchronized (RUNNING) {
            List<FileDownloadListener> running = RUNNING.get(url);
            // Copied under the lock, so the main-thread loop never walks a list that other threads
            // change.
            listeners = running == null ? new ArrayList<>() : new ArrayList<>(running);
        }
        MAIN.post(() -> {
            for (FileDownloadListener listener : listeners) {
                if (listener != null) {
                    listener.onProgress(percent);
                }
            }
        });
    }
}

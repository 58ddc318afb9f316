/*
 * Unpacks a downloaded zip into a per-URL directory under an "unzip" cache root, and reuses that
 * directory instead of unpacking again when it already has content. unzip first resolves the
 * target with getUnzipDir and then serializes work for one URL through a reference-counted lock
 * kept in urlLocks. It extracts into a sibling ".tmp" directory, renames that into place and
 * removes the downloaded file through FileCache. The static helpers supply the directory layout,
 * recursive deletion, the signature check and the emptiness test. Every outcome is reported as an
 * UnzipResult with a success flag, an error code, a message and the target directory.
 */
package com.vallania.sdk.base.common.download;

import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.download.utils.DownloadPathUtils;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.HashUtil;
import com.vallania.sdk.base.common.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 解压统一管理
 */
public final class UnzipManager {

    /**
     * Shared instance; the per-URL locks in urlLocks only coordinate callers that go through the
     * same instance.
     */
    public static final UnzipManager instance = new UnzipManager();

    /**
     * Entries are added in unzip and removed in releaseLock, both inside synchronized(urlLocks);
     * refCount counts the callers holding or waiting on the lock, so the entry goes away when the
     * last one leaves.
     */
    public final ConcurrentHashMap<String, UrlLock> urlLocks = new ConcurrentHashMap<>();

    /**
     * Returns null when FileCache has no cache dir, when the directory can't be created, or on any
     * exception, and logs the path on every successful call.
     */
    public static File getRootDir() {
        try {
            File appCacheDir = FileCache.getCacheDir();
            if (appCacheDir == null) {
                return null;
            }

            File dir = new File(appCacheDir, "unzip");
            // The exists check comes first because mkdirs returns false for a directory that is
            // already there, which would otherwise read as a failure.
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[UnzipManager] getRootDir, dir=" + dir.getAbsolutePath());
            return dir;
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[UnzipManager] getRootDir failed: " + e);
            return null;
        }
    }

    /**
     * Children are deleted before their directory because File.delete only removes empty
     * directories; a null listFiles result skips the children and delete results are ignored.
     */
    public static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Exceptions are only logged, so a failed cleanup does not turn a finished unzip into a
     * failure.
     */
    public static void deleteDownloadCache(String url) {
        try {
            FileCache.deleteCache(url);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[UnzipManager] delete download cache after unzip success, url=" + url);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[UnzipManager] delete download cache failed: " + e + ", url=" + url);
        }
    }

    public static File getUnzipDir(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        File rootDir;
        File unzipDir;

        try {
            rootDir = getRootDir();
            if (rootDir == null) {
                return null;
            }

            if (url.startsWith("http")) {
                // 第一步：从 url 中提取名字、解压后存储的目录
                HashMap<String, String> nameAndPath = DownloadPathUtils.parseNameAndPath(url);
                String pathStr = nameAndPath.get("path");
                String nameStr = nameAndPath.get("name");
                if (TextUtils.isEmpty(nameStr)) {
                    return null;
                }

                // 第二步：拼接目录
                unzipDir = new File(rootDir, (pathStr == null ? "" : pathStr) + nameStr);

                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[UnzipManager] getUnzipDir for http url, path=" + pathStr + ", name=" + nameStr + ", dir=" + unzipDir);
            } else {
                String localFileName = null;
                try {
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        localFileName = new File(path).getName();
                    }
                } catch (Exception ignore) {
                }

                if (TextUtils.isEmpty(localFileName)) {
                    return null;
                }

                File localRootDir = new File(rootDir, "local");
                unzipDir = new File(localRootDir, localFileName + "_" + HashUtil.hash(url));

                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[UnzipManager] getUnzipDir for local url, name=" + localFileName + ", dir=" + unzipDir);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[UnzipManager] getUnzipDir failed: " + e + ", url=" + url);
            return null;
        }

        // 目标目录必须位于根目录之内
        try {
            // Example: with root /data/cache/unzip, a name that resolves to ../other canonicalizes
            // to /data/cache/other and yields null; appending the separator keeps a sibling such
            // as /data/cache/unzip2 from matching the prefix.
            String unzipPath = unzipDir.getCanonicalPath();
            String rootPath = rootDir.getCanonicalPath();
            if (unzipPath.equals(rootPath) || unzipPath.startsWith(rootPath + File.separator)) {
                return unzipDir;
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * An unreadable listing (null) counts as empty; unzip uses this both as the cache-hit test and
     * to check that extraction produced output.
     */
    public static boolean hasContent(File dir) {
        try {
            if (dir != null && dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                return files != null && files.length > 0;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Compares the first four bytes against the ZIP signature forms accepted here; a missing or
     * unreadable file, or one that yields fewer than 4 bytes, returns false.
     */
    public static boolean isZipFile(File file) {
        try {
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] sign = new byte[4];
                if (in.read(sign) < 4) {
                    return false;
                }
                return sign[0] == 0x50 && sign[1] == 0x4B && (sign[2] == 0x03 || sign[2] == 0x05 || sign[2] == 0x07) && (sign[3] == 0x04 || sign[3] == 0x06 || sign[3] == 0x08);
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * zipFile must not be null, since exists() is called on it before any null check; an empty url
     * returns before any lock is taken, which is why releaseLock also skips empty urls.
     */
    public final UnzipResult unzip(File zipFile, String url) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[UnzipManager] unzip start, url=" + url + ", zipFile=" + zipFile);
        if (TextUtils.isEmpty(url)) {
            return new UnzipResult(false, "URL_EMPTY", "url is empty", null);
        }

        if (!zipFile.exists() || !zipFile.isFile()) {
            File targetDir = getUnzipDir(url + "");
            return new UnzipResult(false, "ZIP_FILE_INVALID", "zip file is invalid", targetDir);
        }

        UrlLock urlLock;
        // Lookup, creation and the refCount increment share the map monitor, so releaseLock cannot
        // remove the entry between this thread finding it and counting itself in.
        synchronized (urlLocks) {
            urlLock = urlLocks.get(url);
            if (urlLock == null) {
                urlLock = new UrlLock();
                urlLocks.put(url, urlLock);
            }
            urlLock.refCount++;
        }

        // Blocks while another call for the same URL is working; calls for different URLs proceed
        // in parallel.
        urlLock.lock.lock();
        try {
            File targetDir = getUnzipDir(url + "");
            if (targetDir == null) {
                return new UnzipResult(false, "UNZIP_DIR_UNAVAILABLE", "unzip target dir is unavailable", null);
            }
            // On a cache hit zipFile is never read, yet the downloaded file is still deleted as on
            // a fresh unzip.
            if (hasContent(targetDir)) {
                DownloadPathUtils.markUsed(targetDir);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[UnzipManager] unzip cache hit, dir=" + targetDir);
                deleteDownloadCache(url);
                return new UnzipResult(true, null, null, targetDir);
            }

            if (!isZipFile(zipFile)) {
                if (targetDir.exists()) {
                    deleteRecursive(targetDir);
                }
                return new UnzipResult(false, "ZIP_FORMAT_INVALID", "file is not a zip", targetDir);
            }

            // Extracting beside the target means a partly written tree never passes hasContent as
            // a cache hit; e.g. .../unzip/foo is built in .../unzip/foo.tmp, and a stale .tmp left
            // by an earlier run is cleared first.
            File tempDir = new File(targetDir.getAbsolutePath() + ".tmp");
            if (tempDir.exists()) {
                deleteRecursive(tempDir);
            }
            if (!tempDir.exists() && !tempDir.mkdirs()) {
                return new UnzipResult(false, "UNZIP_DIR_UNAVAILABLE", "create temp unzip dir failed", targetDir);
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[UnzipManager] unzip file to temp dir, tempDir=" + tempDir + ", targetDir=" + targetDir);

            try {
                StringUtils.unzipStrippingRoot(zipFile, tempDir);
            } catch (Exception e) {
                if (tempDir.exists()) {
                    deleteRecursive(tempDir);
                }
                String message = e.getMessage();
                // The error code depends on the exception text from StringUtils, so changing that
                // message changes how the failure is classified.
                String code = !TextUtils.isEmpty(message) && message.contains("outside of the target dir") ?
                        "ZIP_SECURITY_BLOCKED" : "UNZIP_FAILED";
                return new UnzipResult(false, code, "unzip failed: " + e.getMessage(), targetDir);
            }

            // An archive that unpacks to nothing is reported as a format error.
            if (!hasContent(tempDir)) {
                if (tempDir.exists()) {
                    deleteRecursive(tempDir);
                }
                if (targetDir.exists()) {
                    deleteRecursive(targetDir);
                }
                return new UnzipResult(false, "ZIP_FORMAT_INVALID", "zip has no valid content", targetDir);
            }

            // renameTo is not guaranteed to replace an existing directory, so the old target is
            // removed first.
            if (targetDir.exists()) {
                deleteRecursive(targetDir);
            }
            // The parent can be the local/ subfolder, which getUnzipDir names but does not create.
            File parent = targetDir.getParentFile();
            if (parent != null && !parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            if (!tempDir.renameTo(targetDir)) {
                if (tempDir.exists()) {
                    deleteRecursive(tempDir);
                }
                return new UnzipResult(false, "UNZIP_FAILED", "rename temp unzip dir failed", targetDir);
            }

            DownloadPathUtils.markUsed(targetDir);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[UnzipManager] unzip success, dir=" + targetDir);
            deleteDownloadCache(url);
            return new UnzipResult(true, null, null, targetDir);
        } catch (Exception e) {
            // The target dir is recomputed here because the one resolved inside the try is out of
            // scope.
            return new UnzipResult(false, "UNZIP_FAILED", "unzip exception: " + e.getMessage(), getUnzipDir(url + ""));
        } finally {
            // Runs on every return after lock(), including the early ones; the lock is released
            // before releaseLock so the count drops only once the lock is free.
            try {
                urlLock.lock.unlock();
            } catch (Exception ignore) {
            }
            releaseLock(url, urlLock);
        }
    }

    /**
     * Example: two callers on one url raise refCount to 2; the first release leaves 1 and keeps
     * the entry, the second reaches 0 and removes it. The identity check keeps a lock that a later
     * caller registered for the url from being removed.
     */
    public final void releaseLock(String url, UrlLock urlLock) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (urlLocks) {
            urlLock.refCount--;
            if (urlLock.refCount <= 0 && urlLocks.get(url) == urlLock) {
                urlLocks.remove(url);
            }
        }
    }
}

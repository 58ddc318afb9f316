package com.vallania.sdk.base.common.download;

import android.content.Context;

import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.download.utils.DownloadPathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The files downloaded for ads, in the app's cache directory, a file per url. Beside each file a
 * ".meta" file holds its expected length (-1 while unknown) and its content type.
 * Cache type 100 asks for the whole file; any other type also takes a file that is still arriving.
 */
public final class FileCache {

    public static final int COMPLETE = 100;

    public static File getCacheDir() {
        Context context = SdkContextHolder.getInstance().getContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "vallania_ads");
        return dir.exists() || dir.mkdirs() ? dir : null;
    }

    public static File getCacheFile(String url) {
        File dir = getCacheDir();
        HashMap<String, String> nameAndPath = DownloadPathUtils.parseNameAndPath(url);
        String name = nameAndPath.get("name");
        if (dir == null || name == null) {
            return null;
        }
        File file = new File(dir, nameAndPath.get("path") + name);
        File parent = file.getParentFile();
        return parent != null && (parent.exists() || parent.mkdirs()) ? file : null;
    }

    static File metaFile(File file) {
        return new File(file.getPath() + ".meta");
    }

    /** [expected length, content type], or null when nothing is known of the url. */
    static String[] readMeta(File file) {
        try {
            String[] meta = new String(Files.readAllBytes(metaFile(file).toPath()), StandardCharsets.UTF_8).split("\n", -1);
            return meta.length == 2 ? meta : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static void writeMeta(File file, long length, String contentType) throws IOException {
        Files.write(metaFile(file).toPath(),
                (length + "\n" + (contentType == null ? "" : contentType)).getBytes(StandardCharsets.UTF_8));
    }

    public static boolean isCached(String url) {
        return isCached(COMPLETE, url);
    }

    /** Whether the file is there: whole (its meta gives the length it reached), or arriving for other types. */
    public static boolean isCached(int cacheType, String url) {
        File file = url == null ? null : getCacheFile(url);
        String[] meta = file == null ? null : readMeta(file);
        if (meta == null || !file.exists()) {
            return false;
        }
        return cacheType != COMPLETE ? file.length() > 0 : Long.parseLong(meta[0]) >= 0;
    }

    /** As isCached, and the file on disk also has the length its meta gives. */
    public static boolean isCachedVerified(int cacheType, String url) {
        if (!isCached(cacheType, url)) {
            return false;
        }
        File file = getCacheFile(url);
        long expected = Long.parseLong(readMeta(file)[0]);
        return cacheType != COMPLETE ? expected < 0 || file.length() <= expected : file.length() == expected;
    }

    public static String getMimeType(String url) {
        File file = getCacheFile(url);
        String[] meta = file == null ? null : readMeta(file);
        return meta == null ? null : meta[1];
    }

    public static void deleteCache(String url) {
        File file = getCacheFile(url);
        if (file != null) {
            //noinspection ResultOfMethodCallIgnored
            metaFile(file).delete();
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
    }
}

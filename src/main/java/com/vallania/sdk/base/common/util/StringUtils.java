/*
 * Provides file and text helpers: two zip extractors, directory and file creation that report
 * success as a boolean instead of throwing, blank and GIF-URL checks, and whole-file UTF-8
 * reading. unzip writes every file entry to the one name ad_flow_config.json, while
 * unzipStrippingRoot makes two passes over the archive, first to decide whether all entries share
 * one top folder and then to extract with that folder removed. Both extractors check each entry's
 * canonical path against the output directory before writing, and isMacOsJunk filters the same
 * entries in both passes of unzipStrippingRoot. createFile uses createDirectory for the parent
 * folder.
 */
package com.vallania.sdk.base.common.util;

import com.vallania.sdk.base.common.LogMessages;
import android.net.Uri;
import android.os.Build;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class StringUtils {

    /*
     * Zip file to unzip.
     *
     * Every file entry is written to ad_flow_config.json in the output directory; a directory
     * entry makes its own folder.
     * Throws an IOException if the target lies outside the output directory.
     */
    public static void unzip(final File inputFile, final File outputFile) throws IOException {
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }
        try (ZipInputStream inputStream =
                     new ZipInputStream(new BufferedInputStream(new FileInputStream(inputFile)))) {
            ZipEntry nextEntry;
            while ((nextEntry = inputStream.getNextEntry()) != null) {
                // All file entries map to this one file, so with several of them each overwrites
                // the previous one and only the last remains.
                File file = new File(outputFile, nextEntry.isDirectory() ? nextEntry.getName() : "ad_flow_config.json");
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "handle unzip, file = " + file);
                // Appending the separator keeps a sibling such as /out2 from passing a check for
                // /out; a directory entry named ../other resolves outside and throws, as does an
                // entry resolving to the output directory itself. Entries written before the
                // failing one stay on disk.
                if (!file.getCanonicalPath().startsWith(outputFile.getCanonicalPath() + File.separator)){
                    throw new IOException("Entry is outside of the target dir: " + nextEntry.getName());
                }
                if (nextEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    File parentFile = file.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    try (BufferedOutputStream bufferedOutputStream =
                                 new BufferedOutputStream(new FileOutputStream(file))) {
                        int length;
                        byte[] buffer = new byte[1024];
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies only that entry's bytes.
                        while ((length = inputStream.read(buffer)) > 0) {
                            bufferedOutputStream.write(buffer, 0, length);
                        }
                    }
                }
                inputStream.closeEntry();
            }
        }
    }

    /**
     * Check/create directory
     *
     * @param path Directory/Directory path
     */
    public static boolean createDirectory(File path) {
        try {
            // Files.createDirectories needs API 26; it throws when the path exists as a regular
            // file, and that exception makes the method return false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Files.createDirectories(path.toPath());
            } else {
                if (!path.exists()) {
                    path.mkdirs();
                }
            }
            // Success is judged by this final check, not by the mkdirs result, so a directory that
            // already existed also returns true.
            if (path.exists() && path.isDirectory()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /** True for null and for text of whitespace only. */
    public static boolean isBlank(final String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isGifUrl(final String url) {
        if (url == null) {
            return false;
        }

        try {
            final Uri parse = Uri.parse(url);
            // The last path segment excludes the query and fragment, so a URL whose path ends in
            // a.GIF followed by ?w=2 matches after lower-casing, while a name like a.gif.png does
            // not.
            final String filenameWithExtension = parse.getLastPathSegment();
            if (filenameWithExtension != null
                    && filenameWithExtension.toLowerCase(Locale.US).endsWith(".gif")) {
                return true;
            }
        } catch (final Exception ignored) {}

        return false;
    }

    /*
     * Zip file to unzip.
     * If the zip file contains a single root subfolder,
     * the root subfolder will be stripped to avoid double-nested directories.
     * Example: zip contains "repo@branch/index.html" -> extracts to outputFile/index.html
     *
     * Throws an IOException if an entry resolves outside the output directory.
     */
    public static void unzipStrippingRoot(final File inputFile, final File outputFile) throws IOException {
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }

        String rootFolderName = null;
        boolean hasSingleRootFolder = true;

        try (ZipInputStream inputStream =
                     new ZipInputStream(new BufferedInputStream(new FileInputStream(inputFile)))) {
            ZipEntry nextEntry;
            while ((nextEntry = inputStream.getNextEntry()) != null) {
                String entryName = nextEntry.getName();
                // The first pass needs only names, so each entry's data is skipped right away.
                inputStream.closeEntry();
                if (isMacOsJunk(entryName)) {
                    continue;
                }
                entryName = entryName.replace('\\', '/');

                int firstSlashIndex = entryName.indexOf('/');
                // A top-level file such as index.html (no slash) or a name starting with a slash
                // disables stripping; a directory entry like repo/ yields the root repo.
                if (firstSlashIndex <= 0) {
                    hasSingleRootFolder = false;
                    break;
                }

                String rootName = entryName.substring(0, firstSlashIndex);
                // A first segment of . or .. is not treated as a folder to strip.
                if (rootName.equals("..") || rootName.equals(".") || rootName.isEmpty()) {
                    hasSingleRootFolder = false;
                    break;
                }

                // Every remaining entry must share the first root seen: repo/a.html followed by
                // other/b.html disables stripping.
                if (rootFolderName == null) {
                    rootFolderName = rootName;
                } else if (!rootFolderName.equals(rootName)) {
                    hasSingleRootFolder = false;
                    break;
                }
            }
        }

        // Determine the prefix to strip
        String prefixToStrip = "";
        // rootFolderName stays null when no entries are left after the junk filter, and then
        // nothing is stripped.
        if (hasSingleRootFolder && rootFolderName != null && !rootFolderName.isEmpty()) {
            // All entries share the same root folder, strip it
            prefixToStrip = rootFolderName + "/";
        }

        String canonicalOutputPath = outputFile.getCanonicalPath();

        // Now extract with the prefix stripped
        try (ZipInputStream inputStream =
                     new ZipInputStream(new BufferedInputStream(new FileInputStream(inputFile)))) {

            ZipEntry nextEntry;
            while ((nextEntry = inputStream.getNextEntry()) != null) {
                String entryName = nextEntry.getName();
                if (isMacOsJunk(entryName)) {
                    inputStream.closeEntry();
                    continue;
                }

                // Strip the root folder prefix if present
                String relativePath = entryName.replace('\\', '/');
                // With stripping on, repo@branch/css/a.css becomes css/a.css; the root directory
                // entry repo@branch/ becomes empty and is skipped below.
                if (!prefixToStrip.isEmpty() && relativePath.startsWith(prefixToStrip)) {
                    relativePath = relativePath.substring(prefixToStrip.length());
                }

                // Skip the root folder entry itself (empty path after stripping)
                if (relativePath.isEmpty()) {
                    inputStream.closeEntry();
                    continue;
                }

                File file = new File(outputFile, relativePath);
                // Unlike unzip, an entry resolving to the output directory itself passes here, as
                // for a directory entry ./, which then only calls mkdirs on an existing folder. An
                // entry such as ../x throws before its data is written, though earlier entries
                // remain extracted.
                String canonicalEntryPath = file.getCanonicalPath();

                // Security check: make sure the file is within output directory
                if (!canonicalEntryPath.equals(canonicalOutputPath)
                        && !canonicalEntryPath.startsWith(canonicalOutputPath + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entryName);
                }

                if (nextEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    File parentFile = file.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    try (BufferedOutputStream bufferedOutputStream =
                                 new BufferedOutputStream(new FileOutputStream(file))) {
                        int length;
                        byte[] buffer = new byte[8192];
                        while ((length = inputStream.read(buffer)) > 0) {
                            bufferedOutputStream.write(buffer, 0, length);
                        }
                    }
                }
                inputStream.closeEntry();
            }
        }
    }

    public static boolean createFile(File file) {
        if (file == null) {
            return false;
        }
        try {
            // Any existing path returns true, including a directory of the same name.
            if (file.exists()) {
                return true;
            }
            File parent = file.getParentFile();
            if (parent != null && !createDirectory(parent)) {
                return false;
            }
            // Success is decided by the exists check afterwards rather than by the return value of
            // createNewFile, so a file that appears in between also counts.
            file.createNewFile();
            if (!file.exists()) {
                return false;
            }

            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    public static boolean isMacOsJunk(final String entryName) {
        // Null or empty names count as junk, so both passes of unzipStrippingRoot skip them;
        // __MACOSX is matched only at the top level, while .DS_Store is matched at any depth.
        if (entryName == null || entryName.isEmpty()) {
            return true;
        }

        final String normalizedName = entryName.replace('\\', '/');
        return normalizedName.equals("__MACOSX")
                || normalizedName.startsWith("__MACOSX/")
                || normalizedName.equals(".DS_Store")
                || normalizedName.endsWith("/.DS_Store");
    }

    public static  boolean exists(File file){
        if (file == null) return false;
        try {
            return file.exists();
        } catch (final Exception e) {
            return false;
        }
    }

    public static String readText(File file) {
        // A null argument, a missing file and a read failure all return the empty string, the same
        // as an empty file.
        if (file == null || !file.exists()) return "";
        try (BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // Decoding happens once after all bytes are read, so multi-byte characters across
            // buffer boundaries stay intact.
            return baos.toString("UTF-8");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("    >> [FileUtils] readText failed: ", e));
        }
        return "";
    }

}

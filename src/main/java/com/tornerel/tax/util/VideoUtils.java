/*
 * Reads the file size and the video width, height and duration for a local file path. Any failure
 * while reading metadata is logged and swallowed, so callers get a VideoInfo in which unread
 * fields keep their default of 0.
 */
package com.tornerel.tax.util;

import android.media.MediaMetadataRetriever;

import com.tornerel.tax.log.LogUtil;

import java.io.File;
import java.io.IOException;

public class VideoUtils {

    public static VideoInfo getVideoInfo(String videoUrl) throws IOException {
        VideoInfo videoInfo = new VideoInfo();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // The size is taken before setDataSource, so it is kept even if reading metadata
            // fails. File.length gives 0 for a missing file.
            videoInfo.fileSize = new File(videoUrl).length();
            mediaMetadataRetriever.setDataSource(videoUrl);
            videoInfo.width = NumberUtils.parse(
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
            videoInfo.height = NumberUtils.parse(
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
            videoInfo.duration = NumberUtils.parse(
                    mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0L);
        } catch (Exception e) {
            LogUtil.e("tornerel", "get video info exception: " + e);
        } finally {
            // Runs on success and failure alike, so the native retriever is always released.
            mediaMetadataRetriever.release();
        }
        return videoInfo;
    }

    /**
     * Plain result holder. duration comes from METADATA_KEY_DURATION, which Android reports in
     * milliseconds.
     */
    public static class VideoInfo {
        public long fileSize;
        public int width;
        public int height;
        public long duration;
    }
}

/*
 * Decides whether a cached ad video can be played. The file's MIME type, taken from the file
 * cache, must be video/mp4, and a walk over the file's top-level box headers must find a "moov"
 * box.
 */
package com.vallania.sdk.base.common.video.player;

import android.text.TextUtils;

import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.io.File;
import java.io.FileInputStream;

/**
 * 视频工具类
 * 
 * Video player utility helpers.
 */
public abstract class VideoUtils {

    /**
     * 逐个读取 MP4 box 头部（4 字节长度 + 4 字节类型），检测是否存在 "moov" box
     * <p>
     * box 长度小于 8 或无法跳过 box 内容时停止查找
     */
    public static boolean hasMoovAtom(File mp4) {

        try (FileInputStream fis = new FileInputStream(mp4)) {
            byte[] buffer = new byte[8];
            // A read that returns fewer than 8 bytes ends the scan, whether at end of file or on a
            // short read.
            while (fis.read(buffer) == 8) {
                // The box size is a big-endian 32-bit value, so bytes 00 00 00 20 give 32. A size
                // with the top bit set becomes negative and is stopped by the size check below.
                int boxSize = ((buffer[0] & 0xFF) << 24) |
                        ((buffer[1] & 0xFF) << 16) |
                        ((buffer[2] & 0xFF) << 8) |
                        (buffer[3] & 0xFF);
                String boxType = new String(buffer, 4, 4, "UTF-8");

                if ("moov".equals(boxType)) {
                    return true;
                }
                // A size of 0 or 1 stops the walk, so a moov box placed after such a box is not
                // found.
                if (boxSize < 8) break;

                // For a size of 32, this skips the 24 body bytes to reach the next header. A skip
                // that falls short ends the scan.
                if (fis.skip(boxSize - 8) != boxSize - 8) {
                    break;
                }
            }
        } catch (Exception ignore) {
        }

        // Any exception, including a missing file, gives false.
        return false;
    }


    /**
     * 判断视频是否能播放
     */
    public static boolean canPlayVideo(String videoUrl) {
        try {
            String mimeType = FileCache.getMimeType(videoUrl);
            if(TextUtils.isEmpty(mimeType)){
                return false;
            }

            // Because of the lowercasing, "VIDEO/MP4" is accepted as well.
            if (!TextUtils.equals(mimeType.toLowerCase(), "video/mp4")) {
                return false;
            }

            // 检测 MP4 是否有 moov box
            File mp4File = FileCache.getCacheFile(videoUrl);
            return hasMoovAtom(mp4File);

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [VideoUtils]  canPlayVideo Failed: " + e);
            return false;
        }
    }

}

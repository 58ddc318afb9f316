/*
 * Handles three bridge calls in one class, choosing the action from the message's method name:
 * pauseVideo, resumeVideo and seek. getNames lists them, and getName throws
 * UnsupportedOperationException, so callers must use getNames for this handler. Pause and resume
 * call the host and reply {"success":true}; seek validates its time field first.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import android.text.TextUtils;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

/**
 * 视频播放控制：暂停、恢复、跳转，
 * 通过 {@link #getNames()} 声明全部方法名。
 */
public final class VideoControlMethod extends HybridMethod {

    /**
     * Every method name this handler serves; each needs a matching case in invoke's switch, or it
     * does nothing there.
     */
    public static final String[] VIDEO_ACTIONS = { "pauseVideo", "resumeVideo", "seek" };

    @Override
    public String getName() {
        throw new UnsupportedOperationException(
                "H5VideoControlMethod handles multiple methods; use getNames()");
    }

    @Override
    public String[] getNames() {
        return VIDEO_ACTIONS;
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        switch (m.method) {
            case "pauseVideo":
                host.pauseVideo();
                BridgeResponder.sendResult(m, b, "{\"success\":true}");
                break;

            case "resumeVideo":
                host.resumeVideo();
                BridgeResponder.sendResult(m, b, "{\"success\":true}");
                break;

            case "seek": {
                // time must be a non-empty integer after trimming, not negative, and greater than
                // the host's current position. Each failure sends 104 and stops.
                String tStr = m.params.get("time");
                Integer t = null;
                if (TextUtils.isEmpty(tStr)) {
                    BridgeResponder.sendError(m, b, 104, "missing field: time");
                } else {
                    try {
                        t = Integer.parseInt(tStr.trim());
                    } catch (NumberFormatException e) {
                        BridgeResponder.sendError(m, b, 104, "invalid field: time");
                    }
                }
                // Both error branches above leave t null, so this single check ends the call after
                // whichever error was sent.
                if (t == null) return;
                if (t < 0) {
                    BridgeResponder.sendError(m, b, 104, "invalid field: time");
                    return;
                }
                // Only forward seeks are accepted: with the position at 5000, a time of 3000 or
                // 5000 is refused, and 8000 reaches seekTo.
                if (t <= host.getCurrentPosition()) {
                    BridgeResponder.sendError(m, b, 104,
                            "seek time must be greater than current playback time");
                    return;
                }
                host.seekTo(t);
                BridgeResponder.sendResult(m, b, "{\"success\":true}");
                break;
            }
        }
    }
}

/*
 * Handles the "viewVisibility" bridge call, which passes a visibility flag for one of three named
 * types to the host's setViewVisibility. type must be mute, adChoices or advertising. A 0 or 1
 * flag is read from isVisibility or, when that is empty, from isVisible. Any failure sends 104 and
 * stops; on success the host gets the type and a boolean, and {"success":true} is sent.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl;

import android.text.TextUtils;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeMessage;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.BridgeResponder;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridBridge;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridHost;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.HybridMethod;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** 控件可见性变化。 */
public final class ViewVisibilityMethod extends HybridMethod {

    @Override
    public String getName() {
        return "viewVisibility";
    }

    @Override
    public void invoke(HybridHost host, BridgeMessage m, HybridBridge b) {
        String[] validTypes = { "mute", "adChoices", "advertising" };
        String type = requireField(m, b, "type");
        if (type != null) {
            Set<String> set = new HashSet<>(Arrays.asList(validTypes));
            // Matched exactly, without trimming or case folding, so "Mute" or " mute" is refused.
            if (!set.contains(type)) {
                BridgeResponder.sendError(m, b, 104, "invalid field: type");
                type = null;
            }
        }
        if (type == null) return;

        String visStr = m.params.get("isVisibility");
        if (TextUtils.isEmpty(visStr)) visStr = m.params.get("isVisible");
        Integer vis = null;
        if (TextUtils.isEmpty(visStr)) {
            BridgeResponder.sendError(m, b, 104, "missing field: isVisibility");
        } else {
            try {
                int v = Integer.parseInt(visStr.trim());
                // Only 0 and 1 are accepted: "1" gives true, "0" gives false, and "2" or "yes"
                // gets 104. The error names isVisibility even when the value came from isVisible.
                if (v == 0 || v == 1) vis = v;
                else BridgeResponder.sendError(m, b, 104, "invalid field: isVisibility");
            } catch (NumberFormatException e) {
                BridgeResponder.sendError(m, b, 104, "invalid field: isVisibility");
            }
        }
        if (vis == null) return;

        host.setViewVisibility(type, vis == 1);
        BridgeResponder.sendResult(m, b, "{\"success\":true}");
    }
}

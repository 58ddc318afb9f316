/*
 * Base for one method the page can call. The registry stores each handler under every name from
 * getNames, and dispatch calls invoke with the registry's host, the parsed message and the bridge
 * to reply through.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import android.text.TextUtils;

/**
 * 单个 H5 方法的处理器。
 */
public abstract class HybridMethod {
    public abstract String getName();

    public abstract void invoke(HybridHost host,
                                BridgeMessage msg,
                                HybridBridge sender);

    /**
     * 兼容性方法名：默认返回仅 {@link #getName()}。有多个别名的实现类可以覆盖返回多个。
     */
    public String[] getNames() {
        return new String[]{getName()};
    }

    /**
     * 读取必填字段；缺失则发错误回调并返回 null（调用方应直接 return）。
     */
    public static String requireField(BridgeMessage msg, HybridBridge sender, String key) {
        String v = msg.params.get(key);
        // A missing value and an empty value both count as absent.
        if (TextUtils.isEmpty(v)) {
            BridgeResponder.sendError(msg, sender, 104, "missing field: " + key);
            return null;
        }
        return v;
    }
}

/*
 * Fills string templates with runtime data: one method replaces every occurrence of a placeholder
 * with a value, and the other reads one entry from a map and escapes it so it can be embedded in
 * the template.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.inject;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.LinkedHashMap;

/**
 * 把运行期 key–value 数据写入字符串化模板的工具方法。
 */
public abstract class HybridDataInjector {

    /**
     * 把 {@code base} 中所有 {@code placeholder} 替换为 {@code value}。
     * {@code base} 为 null 或不含占位符时记录日志并原样返回。
     */
    public static String replacePlaceholder(final String base, final String placeholder, final String value) {
        // A null base or a missing placeholder only logs and returns base unchanged, so callers
        // may get null back.
        if (base == null || base.indexOf(placeholder) < 0) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "[HybridDataInjector] placeholder NOT found: ".concat(placeholder));
            return base;
        }
        // Each search starts just past the previous match, so inserted text is never searched
        // again. For example, base "a#b#" with placeholder "#" and value "xy" gives "axybxy".
        final StringBuilder sb = new StringBuilder(base.length());
        int from = 0;
        while (true) {
            final int idx = base.indexOf(placeholder, from);
            if (idx < 0) {
                sb.append(base.substring(from));
                break;
            }
            sb.append(base, from, idx).append(value);
            from = idx + placeholder.length();
        }
        return sb.toString();
    }

    /**
     * 取 {@code key} 对应的值并转义 {@code <}、{@code >}、U+2028、U+2029；
     * 值为 null 或空时返回字面量 "null"。
     */
    public static String getEscapedValue(String key, LinkedHashMap dataMap) {
        final String value = (String) dataMap.get(key);
        // A missing, null or empty entry becomes the four-letter text null, not an empty string.
        if (TextUtils.isEmpty(value)) return "null";
        return value.replace("<", "\\u003C")
                .replace(">", "\\u003E")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

}

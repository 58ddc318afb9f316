/*
 * Reads merge settings from AppSettingHolder and keeps failures away from callers. getMergeMax
 * always returns a positive number, and isWhitelistEvent returns false instead of throwing.
 */
package com.vallania.sdk.track.merge;

import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;

/**
 * Merge Report 配置工具
 */
public abstract class MergeReportConfig {

    /**
     * A non-positive mergeMax becomes 100. Any exception while reading the settings chain, such as
     * a null holder or response, also returns 100.
     */
    public static int getMergeMax() {
        try {
            int max = AppSettingHolder.instance.response.mergeMax;
            return max > 0 ? max : 100;
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportConfig getMergeMax failed", t);
            return 100;
        }
    }

    /**
     * 判断事件类型是否在合并白名单中（白名单以逗号分隔）。
     *
     * @param eventType 事件类型
     * @return true=事件类型在白名单中；false=不在白名单
     */
    public static boolean isWhitelistEvent(String eventType) {
        try {
            String whitelist;
            try {
                // A null whitelist is treated as empty, which makes every lookup return false.
                whitelist = AppSettingHolder.instance.response.mergeWhitelist;
                if (whitelist == null) {
                    whitelist = "";
                }
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportConfig getMergeWhitelist failed", t);
                whitelist = "";
            }
            try {
                if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(whitelist)) {
                    return false;
                }
                // Entries are trimmed and then matched exactly and case-sensitively. With the
                // whitelist " click, show ", "show" matches, but "Show" and "sho" do not.
                String[] items = whitelist.split(",");
                for (String item : items) {
                    if (item == null) {
                        continue;
                    }
                    if (eventType.equals(item.trim())) {
                        return true;
                    }
                }
                return false;
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportConfig isInWhitelist failed", t);
                return false;
            }
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "MergeReportConfig isWhitelistEvent failed", t);
            return false;
        }
    }
}

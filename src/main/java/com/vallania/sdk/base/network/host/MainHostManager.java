/*
 * Builds the ordered list of hosts a request tries and keeps one stored host, the last one that
 * answered, which is moved to the front of that list. buildQueue reads the server host string and
 * backup flag from the settings holder, and markHostSuccess writes the stored host after a
 * reachable response. pruneLastSuccess clears the stored host on SDK start and on settings updates
 * unless the current remote host list still contains it. Hosts are normalized before being stored
 * or compared, and every public method catches all Throwables, logs them and returns a fallback
 * value.
 */
package com.vallania.sdk.base.network.host;

import android.text.TextUtils;

import com.vallania.sdk.base.common.CommonConstants;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.setting.AppSettingManager;
import com.vallania.sdk.base.network.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class MainHostManager {
    public static List<String> buildQueue() {
        try {
            AppSettingManager hostManager = AppSettingHolder.instance;
            // With no settings holder, the raw host string is empty and backup hosts are enabled.
            String hostStr = hostManager != null ? hostManager.getSdkServerHost() : "";
            boolean enableBackup = hostManager == null || hostManager.isEnableBackupHost();
            String lastSuccess = getLastSuccess();
            List<String> queue = buildQueueFromRaw(hostStr, enableBackup, lastSuccess);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostManager] buildQueue raw=" + hostStr + ", enableBackup=" + enableBackup + ", lastSuccess=" + lastSuccess + ", queue=" + queue);
            return queue;
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] buildQueue failed: ", throwable));
            try {
                // If building fails, the queue falls back to the single host from
                // CommonConstants.getHost().
                return Collections.singletonList(CommonConstants.getHost());
            } catch (java.lang.Throwable fallbackError) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] buildQueue fallback failed: ", fallbackError));
                return Collections.emptyList();
            }
        }
    }

    /**
     * Order is remote hosts from the raw string, then the online host, then backup hosts when
     * enabled, each normalized and added once. Example: remote r1 and r2, online o, backups b1 and
     * b2, and lastSuccess r2 give [r2, r1, o, b1, b2].
     */
    public static List<String> buildQueueFromRaw(String rawHost, boolean enableBackup, String lastSuccess) {
        try {
            List<String> remoteHosts = HostUrls.parseHosts(rawHost);
            ArrayList<String> out = new ArrayList<>();
            for (int i = 0; i < remoteHosts.size(); i++) {
                appendUnique(out, remoteHosts.get(i));
            }
            appendUnique(out, CommonConstants.getOnlineHost());
            if (enableBackup) {
                appendBackupHosts(out);
            }
            String lastNorm = HostUrls.normalizeHost(lastSuccess);
            // The stored host is only moved, never inserted: if it is absent from the list (idx
            // -1) or already first (idx 0), the order stays as built.
            if (!TextUtils.isEmpty(lastNorm)) {
                int idx = indexOfExact(out, lastNorm);
                if (idx > 0) {
                    out.remove(idx);
                    out.add(0, lastNorm);
                }
            }
            return out;
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] buildQueue(raw) failed: ", throwable));
            // On failure the remote hosts are dropped, and the queue keeps only the online host
            // and, if enabled, the backup hosts.
            try {
                ArrayList<String> out2 = new ArrayList<>();
                appendUnique(out2, CommonConstants.getOnlineHost());
                if (enableBackup) {
                    appendBackupHosts(out2);
                }
                return out2;
            } catch (java.lang.Throwable fallbackError) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] buildQueue(raw) fallback failed: ", fallbackError));
                return Collections.emptyList();
            }
        }
    }

    /**
     * Pruning runs whether or not sdk_server_host changed; the comparison only picks the log text.
     * A null settings object counts as an empty host string.
     */
    public static void onAppSettingUpdated(AppSettings old, AppSettings latest) {
        try {
            String oldServerHost = old != null ? (old).sdkServerHost : "";
            String newServerHost = latest != null ? (latest).sdkServerHost : "";
            boolean changed = !TextUtils.equals(oldServerHost, newServerHost);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostManager] onAppSettingUpdated" + (changed ? " sdk_server_host changed" : " sdk_server_host unchanged") + ", old=" + oldServerHost + ", new=" + newServerHost + ", lastSuccess=" + getLastSuccess());
            pruneLastSuccess(newServerHost);
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] onAppSettingUpdated failed: ", throwable));
        }
    }

    /**
     * Called by HostAttempt when a host answered; a value that does not normalize to a non-empty
     * host leaves the stored host unchanged.
     */
    public static void markHostSuccess(String baseUrl) {
        try {
            String normalized = HostUrls.normalizeHost(baseUrl);
            if (TextUtils.isEmpty(normalized)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostManager] markHostSuccess skip, invalid baseUrl=" + baseUrl);
                return;
            }
            PrefWriter.put(PrefKeys.lastSuccess, normalized);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostManager] markHostSuccess lastSuccess=" + normalized);
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] markHostSuccess failed: ", throwable));
        }
    }

    public static void appendBackupHosts(ArrayList<String> out) {
        try {
            // A failure part way through keeps the hosts already appended.
            List<String> defaultHosts = CommonConstants.getBackupHosts();
            for (int i = 0; i < defaultHosts.size(); i++) {
                appendUnique(out, defaultHosts.get(i));
            }
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] appendBackupHosts failed: ", throwable));
        }
    }

    public static void appendUnique(ArrayList<String> out, String domain) {
        try {
            // Duplicates are found by exact string equality after normalization, so two raw forms
            // with the same normalized value appear once.
            String normalized = HostUrls.normalizeHost(domain);
            if (TextUtils.isEmpty(normalized)) return;
            if (indexOfExact(out, normalized) >= 0) return;
            out.add(normalized);
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] appendUnique failed: ", throwable));
        }
    }

    public static int indexOfExact(ArrayList<String> hosts, String host) {
        // Linear search with equals; a null host or any failure gives -1.
        if (host == null) return -1;
        try {
            for (int i = 0; i < hosts.size(); i++) {
                if (host.equals(hosts.get(i))) return i;
            }
            return -1;
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] indexOfExact failed: ", throwable));
            return -1;
        }
    }

    public static void clearLastSuccess() {
        try {
            // An empty string stands for no stored host; getLastSuccess callers, buildQueueFromRaw
            // and pruneLastSuccess all treat it as absent.
            PrefWriter.put(PrefKeys.lastSuccess, "");
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostManager] clearLastSuccess");
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] clearLastSuccess failed: ", throwable));
        }
    }

    public static void pruneLastSuccess(String remoteRaw) {
        try {
            // An empty stored value needs no pruning.
            String last = getLastSuccess();
            if (TextUtils.isEmpty(last)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostManager] pruneLastSuccess skip, lastSuccess empty");
                return;
            }
            String lastNorm = HostUrls.normalizeHost(last);
            if (TextUtils.isEmpty(lastNorm)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostManager] pruneLastSuccess clear, invalid last=" + last);
                clearLastSuccess();
                return;
            }
            // A stored host equal to the online host or to any backup host is cleared, so only
            // hosts from the remote list stay preferred across settings updates. If this check
            // throws, localFallback stays false and the remote check below decides.
            boolean localFallback = false;
            try {
                if (lastNorm.equals(CommonConstants.getOnlineHost())) {
                    localFallback = true;
                } else {
                    List<String> defaultHosts = CommonConstants.getBackupHosts();
                    int index = 0;
                    while (true) {
                        if (index >= defaultHosts.size()) {
                            break;
                        }
                        if (lastNorm.equals(defaultHosts.get(index))) {
                            localFallback = true;
                            break;
                        }
                        index++;
                    }
                }
            } catch (
                    java.lang.Throwable throwable) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostManager] isLocalFallbackHost failed: " + throwable);
            }
            if (localFallback) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostManager] pruneLastSuccess clear, last is local fallback=" + lastNorm);
                clearLastSuccess();
                return;
            }
            // The stored host is kept only when the parsed remote list contains it exactly;
            // otherwise it is cleared, so a host dropped from the server setting no longer leads
            // the queue.
            List<String> remoteDomains = HostUrls.parseHosts(remoteRaw);
            if (remoteDomains.contains(lastNorm)) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostManager] pruneLastSuccess keep last=" + lastNorm);
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostManager] pruneLastSuccess clear, not in remote, last=" + lastNorm + ", remote=" + remoteDomains);
                clearLastSuccess();
            }
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] pruneLastSuccess failed: ", throwable));
        }
    }

    public static String getLastSuccess() {
        try {
            // Never returns null: a missing value or a read failure gives an empty string.
            String v = (String) PrefKeys.lastSuccess.get();
            return v != null ? v : "";
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] getLastSuccess failed: ", throwable));
            return "";
        }
    }

    public static void onSdkInit() {
        try {
            AppSettingManager hostManager = AppSettingHolder.instance;
            // Prunes against the host string in the current settings; with no settings holder,
            // that string is empty.
            String serverHost = hostManager != null ? hostManager.getSdkServerHost() : "";
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [MainHostManager] onSdkInit prune, sdk_server_host=" + serverHost + ", lastSuccess=" + getLastSuccess());
            pruneLastSuccess(serverHost);
        } catch (java.lang.Throwable throwable) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [MainHostManager] onSdkInit failed: ", throwable));
        }
    }
}

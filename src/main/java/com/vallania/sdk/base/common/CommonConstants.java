package com.vallania.sdk.base.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.Collections;
import java.util.List;

/**
 * The ad service's hosts and paths. The host is the developer's primary domain, read from the
 * host app's manifest meta-data {@link #PRIMARY_DOMAIN_META_DATA}; once it is set, the hosts are
 * locked to it and no other host is tried.
 */
public final class CommonConstants {

    public static final String PRIMARY_DOMAIN_META_DATA = "com.vallania.sdk.DEVELOPER_PRIMARY_DOMAIN";

    /** Base URL of WebView content that carries no URL of its own. */
    public static final String WEB_VIEW_BASEURL = "about:blank";

    /** The Open Measurement script served to ads; none until the settings give one. */
    public static final String DEFAULT_OM_JS = "";

    /** Log upload address; empty until the flow config sets one. */
    public static final String UPLOAD_URL = "";

    private static volatile String developerPrimaryDomain = "";

    /** The "Dravivan choices" page (what the ad network is and how it uses data), on the ad service's host. */
    public static volatile String VALLANIA_URL = "";

    public static void loadDeveloperPrimaryDomain(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String domain = metaData == null ? null : metaData.getString(PRIMARY_DOMAIN_META_DATA);
            developerPrimaryDomain = domain == null ? "" : domain.trim();
            VALLANIA_URL = developerPrimaryDomain + "/choices";
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "loadDeveloperPrimaryDomain failed", t);
        }
    }

    public static boolean isDeveloperHostLocked() {
        return !TextUtils.isEmpty(developerPrimaryDomain);
    }

    public static String getHost() {
        return developerPrimaryDomain;
    }

    public static String getOnlineHost() {
        return developerPrimaryDomain;
    }

    public static List<String> getBackupHosts() {
        return Collections.emptyList();
    }

    public static String getAppSetting() {
        return getHost() + "/appsetting";
    }

    public static String getAdTypeSetting() {
        return getHost() + "/adtypeSetting";
    }

    public static String getAdLoadUrl(String host) {
        return host + "/ad";
    }

    /** The ad request of a server-side bid goes to the same path; the bid rides in its query. */
    public static String getAdBiddingResultUrl(String host, String bid) {
        return getAdLoadUrl(host);
    }

    public static String getAdBiddingUrl() {
        return getHost() + "/bidding";
    }

    public static String getInlineUrl() {
        return getHost() + "/googleInlineUrl";
    }
}

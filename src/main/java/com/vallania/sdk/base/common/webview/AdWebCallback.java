package com.vallania.sdk.base.common.webview;

/**
 * What an ad's web view client reports about the ad's page.
 */
public interface AdWebCallback {

    void onPageFinished(String url);

    /** A link the user opened: the ad's click. */
    void onClickUrl(String url);

    /** A navigation the page started on its own. */
    void onAutoUrl(String url);

    /** type 1: a resource error, 2: an HTTP error, 3: an SSL error. */
    void onLoadError(int type, boolean isMainFrame, int code, String description, String url);
}

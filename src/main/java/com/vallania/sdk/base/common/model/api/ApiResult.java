package com.vallania.sdk.base.common.model.api;

/**
 * Result of one ad click: the url handled, how it was opened, or why it failed.
 */
public final class ApiResult {
    public final boolean success;
    public final String actionName;
    public final String clickUrl;
    public final String clickThroughUrl;
    public final String errorMsg;
    public final int redirectStatus;
    /** A click already handled: it skips the steps that would open it again. */
    public final boolean passThrough;
    public boolean handled;
    public boolean cached;
    public float x;
    public float y;
    /** The click URL's macros were replaced before it was opened. */
    public boolean urlReplaced;
    /** The click URL's redirects were followed in a web view. */
    public boolean redirectInWebView;

    public ApiResult(String clickUrl, String errorMsg) {
        this.success = false;
        this.actionName = "";
        this.clickUrl = clickUrl;
        this.clickThroughUrl = "";
        this.errorMsg = errorMsg;
        this.redirectStatus = 0;
        this.passThrough = false;
    }

    public ApiResult(String actionName, String clickUrl, String clickThroughUrl, int redirectStatus) {
        this.success = true;
        this.actionName = actionName;
        this.clickUrl = clickUrl;
        this.clickThroughUrl = clickThroughUrl;
        this.errorMsg = "";
        this.redirectStatus = redirectStatus;
        this.passThrough = true;
    }
}

/*
 * Holds the settings for one UrlClickHandler run: schemes to ignore, a result listener, headers
 * and a URL.
 */
package com.vallania.sdk.base.common;

import java.util.HashMap;
import java.util.LinkedHashSet;

public final class UrlHandleOptions {

    /**
     * Insertion-ordered and free of duplicates; ClickWebViewClient clears and refills it.
     */
    public final LinkedHashSet ignoredSchemes = new LinkedHashSet<>();
    public ClickResultListener resultHandler = UrlClickHandler.defaultHolder;

    public HashMap headers;

    public String url;

    public final EmptyHolder urlActionResolver = UrlClickHandler.emptyHolder;
}

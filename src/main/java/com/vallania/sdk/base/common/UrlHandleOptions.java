package com.vallania.sdk.base.common;

import java.util.HashMap;
import java.util.LinkedHashSet;

public final class UrlHandleOptions {

    public final LinkedHashSet ignoredSchemes = new LinkedHashSet<>();
    public ClickResultListener resultHandler = UrlClickHandler.DEFAULT_RESULT_HANDLER;

    public HashMap headers;

    public String url;

    public final EmptyHolder urlActionResolver = UrlClickHandler.DEFAULT_URL_ACTION_RESOLVER;
}

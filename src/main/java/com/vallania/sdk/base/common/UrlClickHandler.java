/*
 * Routes an ad click URL through an ordered set of UrlAction handlers and reports the outcome to a
 * ClickResultListener. handleClick tries each action in insertion order until one accepts the URI
 * and handles it without throwing. A UrlReplaceException can restart that walk once with a
 * replacement URL. When nothing succeeds, handleClickResult first tries a landingPageUrl from the
 * extras in the native or in-app browser. It calls onClickFailure only if that also fails.
 */
package com.vallania.sdk.base.common;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vallania.sdk.base.common.exception.UrlReplaceException;
import com.vallania.sdk.base.common.logging.VallaniaLog;

import java.util.HashMap;
import java.util.LinkedHashSet;

public final class UrlClickHandler {

  public static final NoOpCallback defaultHolder;
  public static final EmptyHolder emptyHolder;
  public final LinkedHashSet handlers;
  /**
   * Set after the first reported success, so later successful clicks on this instance still return
   * true but don't call onClickSuccess again.
   */
  public boolean handled;
  public final HashMap extras;
  public final EmptyHolder fallbackHandler;
  public final ClickResultListener clickListener;
  public final String referrer;

  static {
     defaultHolder = new NoOpCallback();
     emptyHolder = new EmptyHolder();
  }

  public UrlClickHandler(final UrlHandleOptions urlHandleOptions) {
    this.handlers = urlHandleOptions.ignoredSchemes;
    this.clickListener = urlHandleOptions.resultHandler;
    this.fallbackHandler = urlHandleOptions.urlActionResolver;
    this.referrer = urlHandleOptions.url;
    this.handled = false;
    this.extras = urlHandleOptions.headers;
  }

  public final void handleClickResult(final String url, final UrlAction urlAction, final boolean handled) {
    boolean landingPageOpened = false;
    final HashMap extras = this.extras;
    if (extras != null && extras.containsKey("landingPageUrl")) {
      final String landingPageUrl = (String) this.extras.get("landingPageUrl");
      if (!TextUtils.isEmpty(landingPageUrl)) {
        final Context context = SdkContextHolder.getInstance().getContext();
        final Uri parse = Uri.parse(landingPageUrl);
        final HashMap extras2 = this.extras;
        // The browser comes from effectiveBrowserAgent in the extras, defaulting to NONE when it
        // is absent or of another type.
        VallaNiaAds.BrowserAgent browserAgent;
        if (extras2 != null) {
          final Object value = extras2.get("effectiveBrowserAgent");
          if (value instanceof VallaNiaAds.BrowserAgent) {
            browserAgent = (VallaNiaAds.BrowserAgent)value;
          }
          else {
            browserAgent = VallaNiaAds.BrowserAgent.NONE;
          }
        }
        else {
          browserAgent = VallaNiaAds.BrowserAgent.NONE;
        }
        // Only NATIVE with a URI that OPEN_NATIVE_BROWSER accepts uses the native browser; every
        // other case, including NATIVE with a rejected URI, uses the in-app browser. A throw
        // leaves landingPageOpened false.
        if (browserAgent == VallaNiaAds.BrowserAgent.NATIVE && UrlAction.OPEN_NATIVE_BROWSER.shouldTryHandlingUrl(parse)) {
          try {
            UrlAction.OPEN_NATIVE_BROWSER.handleUrl(this, context, parse, true, this.referrer);
            this.clickListener.onClickSuccess(new HandleResult(landingPageUrl, UrlAction.OPEN_NATIVE_BROWSER));
            landingPageOpened = true;
          }
          catch (Throwable t) {
            // the landing page could not be opened; reported as a failed click below
          }
        }
        else {
          try {
            UrlAction.OPEN_IN_APP_BROWSER.handleUrl(this, context, parse, true, this.referrer);
            this.clickListener.onClickSuccess(new HandleResult(landingPageUrl, UrlAction.OPEN_IN_APP_BROWSER));
            landingPageOpened = true;
          }
          catch (Throwable t) {
            // the landing page could not be opened; reported as a failed click below
          }
        }
      }
    }
    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, " landingPageUrl  click result " + landingPageOpened);
    // An opened landing page counts as the click's result, so no failure is reported.
    if (landingPageOpened) {
      return;
    }
    // The failure names the last action that threw, or NOOP when none was tried, with result code
    // 0.
    UrlAction noop;
    if (urlAction == null) {
      noop = UrlAction.NOOP;
    }
    else {
      noop = urlAction;
    }
    final HandleResult handleResult = new HandleResult(url, noop, 0);
    handleResult.handled = handled;
    this.clickListener.onClickFailure(handleResult);
  }

  public final boolean handleClick(final Context context, final String url, final boolean handled) {
    // An empty URL fails at once with NOOP as the action.
    if (TextUtils.isEmpty(url)) {
      this.handleClickResult(url, null, handled);
      return false;
    }
    UrlAction urlAction = UrlAction.NOOP;
    final Uri parse = Uri.parse(url);
    for (final UrlAction urlAction2 : (LinkedHashSet<UrlAction>) this.handlers) {
      if (urlAction2.shouldTryHandlingUrl(parse)) {
        try {
          urlAction2.handleUrl(this, context, parse, true, this.referrer);
          if (!this.handled) {
            final String handleUrl = urlAction2.handleUrl;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "UrlHandler, handle " + urlAction2 + "  success, " + handleUrl);
            final HandleResult result = new HandleResult(handleUrl, urlAction2);
            result.handled = handled;
            this.clickListener.onClickSuccess(result);
            this.handled = true;
          }
          return true;
        }
        catch (Exception ex) {
          VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlHandler, handle " + urlAction2 + "  failed, e" + ex);
          // A replacement URL is followed only once, because the retry passes true as handled. For
          // example, if A is replaced by B, the click retries with B, and if B is replaced by C
          // the walk stops there. The retry's result is returned directly, skipping the remaining
          // actions for the original URL.
          if (ex instanceof UrlReplaceException) {
            final String replacedUrl = ((UrlReplaceException)ex).replacedUrl;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "UrlHandler, handle with UrlReplaceException, replace clickUrl, fromReplacedUrl = " + handled
                    + "  replacedUrl = " + replacedUrl);
            if (!handled && !TextUtils.isEmpty(replacedUrl)) {
              return this.handleClick(context, replacedUrl, true);
            }
          }
          // Kept so the failure report names the last action that threw.
          urlAction = urlAction2;
        }
      }
      else {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "UrlHandler, handle " + urlAction2 + "  but not support");
      }
    }
    this.handleClickResult(url, urlAction, handled);
    return false;
  }
}

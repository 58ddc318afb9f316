/*
 * Hosts a full-screen in-app web page. onCreate sets up the window, locks the orientation from an
 * intent extra and binds the layout's views into the public fields. It then calls setupViews to
 * wire the toolbar, and readParameterFromIntent to install a link-handling client and load the
 * destination. The web view's progress callback drives the bar through updateProgress, and
 * updateViewVisibility switches between the page and an error view. Back presses walk the page
 * history before closing, and onDestroy releases the back registration, tears down the web view
 * and nulls its field so later null checks skip it.
 */
package com.vallania.sdk.base.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AppSettingHolder;
import com.vallania.sdk.base.common.util.CommonUtils;
import com.vallania.sdk.base.common.util.LifecycleUtil;
import com.vallania.sdk.base.common.util.TopInsetsApplier;
import com.vallania.sdk.base.common.webview.FullScreenInnerWebView;
import com.vallania.sdk.flow.components.RootBottomInsetsApplier;

import java.util.List;

public class DravivanInnerActivity extends Activity {

    public ImageView backButton;
    public ImageView forwardButton;
    public View refreshButton;
    public ImageView closeButton;
    public FullScreenInnerWebView webView;
    public View functionLayout;

    public View errorView;

    public ProgressBar progressBar;

    /**
     * Orientation the page is locked to. It starts as portrait and is replaced in onCreate by the
     * launching intent's extra when that extra is present.
     */
    public int adOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Opaque token from registering the back callback in onCreate. It is null before registration
     * and again after onDestroy passes it back to be unregistered.
     */
    public Object lifecycleHandle;

    public static boolean loadWebUrl(WebView webview, String url) {
        if (webview == null)
            return false;

        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                webview.loadUrl(url);
                return true;
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DravivanInnerTAG>>  Blocked invalid URL protocol: " + url);
                return false;
            }
        } catch (final Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concatMessage("DravivanInnerTAG    >> loadWebviewUrl Exception: ", th)
            );
            return false;
        }
    }

    /**
     * Needs onCreate to have bound every button and the function layout first, because they are
     * used without null checks. A failure here propagates into onCreate's catch.
     */
    public final void setupViews() {
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new WebBackClickListener(this));

        forwardButton.setBackgroundColor(Color.TRANSPARENT);
        forwardButton.setOnClickListener(new WebForwardClickListener(this));

        refreshButton.setOnClickListener(new WebReloadClickListener(this));

        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new CloseClickListener(this));

        // Only the exact value 1 shows the toolbar. Any other value hides it with GONE, so it
        // takes no layout space.
        boolean isShowBar = AppSettingHolder.instance.response.showInnerWebBar == 1;
        if (isShowBar) {
            functionLayout.setVisibility(View.VISIBLE);
        } else {
            functionLayout.setVisibility(View.GONE);
        }

        // Reads the history once, at setup, so on a fresh page both buttons start disabled.
        // Nothing in this class refreshes them afterwards.
        updateNavigationButtons();

        // Starts in the non-error state, with the page visible and the error view hidden.
        updateViewVisibility(false);
    }

    /**
     * Negative values are ignored. Values of 100 or more pin the bar at 100 and hide it, so 120
     * ends hidden at 100, while 45 shows the bar at 45.
     */
    public final void updateProgress(int progress) {
        if (progressBar != null && progress >= 0) {
            if (progress >= 100) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            }
        }
    }

    /**
     * The two states exclude each other. Error shows the error view and hides both the page and
     * the progress bar. Non-error shows the page and hides the error view, but leaves the bar to
     * updateProgress.
     */
    public final void updateViewVisibility(boolean isError) {
        if (errorView != null) {
            if (isError) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }
        }
        if (webView != null) {
            if (isError) {
                webView.setVisibility(View.GONE);
            } else {
                webView.setVisibility(View.VISIBLE);
            }
        }
        if (progressBar != null && isError) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Steps back in page history when there is any, clearing an error screen first so the previous
     * page is visible. Otherwise, or if the history check throws, the activity finishes.
     */
    public final void goBackOrFinish() {
        try {
            if (webView != null && webView.canGoBack()) {
                updateViewVisibility(false);
                webView.goBack();
                return;
            }
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concatMessage("DravivanInnerTAG    >> onBackInvoked Failed: ", th));
        }
        this.finish();
    }

    /**
     * Must run after the web view is bound, because it installs the link client on it and starts
     * the first load.
     */
    public final void readParameterFromIntent() {
        // These defaults remain when there is no intent or reading an extra throws. getStringExtra
        // can still return null for a missing key.
        boolean isSupportUrlActionsInApp = false;
        String supportedUrlActions = "";
        String destinationUrl = "";

        try {
            Intent intent = this.getIntent();
            if (intent != null) {
                isSupportUrlActionsInApp = intent.getBooleanExtra("is_support_action_key", false);
                supportedUrlActions = intent.getStringExtra("supported_action_key");
                destinationUrl = intent.getStringExtra("destination_key");
            }

        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concatMessage("DravivanInnerTAG    >> readParameterFromIntent, read params from intent Failed: ", th));
        }

        try {
            ClickWebViewClient clickWebViewClient = new ClickWebViewClient(this);
            clickWebViewClient.supportUrlActions = isSupportUrlActionsInApp;
            // An empty parsed list falls back to the full browser-supported set. In both cases
            // only actions that also appear in that set reach the client, so a requested action
            // outside it is dropped.
            List<UrlAction> supportedAction = UrlAction.parseActions(supportedUrlActions);
            if (supportedAction.isEmpty()) {
                supportedAction = UrlAction.SUPPORTED_URL_ACTIONS_IN_BROWSER;
            }
            List<UrlAction> list1 = supportedAction;
            // Cleared first so the client's list ends up holding exactly the filtered actions.
            clickWebViewClient.customSchemes.clear();
            for (UrlAction urlAction : list1) {
                if (UrlAction.SUPPORTED_URL_ACTIONS_IN_BROWSER.contains(urlAction)) {
                    clickWebViewClient.customSchemes.add(urlAction);
                }
            }
            this.webView.setWebViewClient(clickWebViewClient);

            // A null or empty destination loads nothing and leaves the bar untouched.
            if (!TextUtils.isEmpty(destinationUrl)) {
                // Shows the bar at zero before loading. If loadWebUrl refuses the URL, no progress
                // event will arrive to hide the bar, so it is hidden here.
                updateProgress(0);
                boolean ret = loadWebUrl(this.webView, destinationUrl);
                if (!ret && this.progressBar != null) {
                    this.progressBar.setVisibility(View.GONE);
                }
            }
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concatMessage("DravivanInnerTAG    >> readParameterFromIntent Exception: ", th));
        }
    }

    /**
     * Copies the web view's history state into the enabled state of the back and forward buttons.
     * Does nothing until all three views are bound.
     */
    public final void updateNavigationButtons() {
        if (webView == null || backButton == null || forwardButton == null) {
            return;
        }
        if (webView.canGoBack()) {
            backButton.setEnabled(true);
        } else {
            backButton.setEnabled(false);
        }

        if (webView.canGoForward()) {
            forwardButton.setEnabled(true);
        } else {
            forwardButton.setEnabled(false);
        }
    }

    /**
     * Follows the same history-first rule as goBackOrFinish, but falls through to the default back
     * handling instead of calling finish directly.
     */
    @Override
    public final void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            updateViewVisibility(false);
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Zero animation ids suppress the opening transition.
            overridePendingTransition(0, 0);
            setResult(RESULT_OK);
            // Window features must be requested before setContentView, or the platform throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_zm_inner);
            try {
                // Inset handling has its own catch, so a failure only skips the padding and does
                // not stop the view binding below.
                TopInsetsApplier.applyBarTopInset(this.findViewById(R.id.wb_header_view));

                View contentView = this.findViewById(android.R.id.content);
                if (contentView != null) {
                    contentView.setBackgroundColor(Color.WHITE);
                }
                RootBottomInsetsApplier.apply(contentView, null, false);
            } catch (Throwable throwable) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "DravivanInnerTAG    >> applyWindowInsets Failed: " + throwable);
            }

            Intent intent = this.getIntent();
            if (intent != null) {
                // A missing extra keeps the portrait default.
                adOrientation = intent.getIntExtra("ad_orientation_key", adOrientation);
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "DravivanInnerTAG    >>  onCreate adOrientation: " + adOrientation);

            // Any value other than landscape, including undefined, locks portrait. For example
            // ORIENTATION_UNDEFINED (0) gives portrait and ORIENTATION_LANDSCAPE (2) gives
            // landscape.
            if (adOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            this.webView = (FullScreenInnerWebView) this.findViewById(R.id.zm_wb);
            this.errorView = this.findViewById(R.id.lea_404);
            this.backButton = (ImageView) this.findViewById(R.id.wb_btn_back);
            this.functionLayout = this.findViewById(R.id.wb_layout_function);
            this.forwardButton = (ImageView) this.findViewById(R.id.wb_btn_forward);
            this.refreshButton = this.findViewById(R.id.refresh_button);
            this.closeButton = (ImageView) this.findViewById(R.id.wb_ad_close);
            this.progressBar = this.findViewById(R.id.webview_progress);
            // Attached before readParameterFromIntent starts loading, so the first progress events
            // reach the bar.
            this.webView.setOnProgressChangedListener((webView, newProgress) -> updateProgress(newProgress));
            setupViews();
            readParameterFromIntent();

            // Back navigation callback; the returned handle is released in onDestroy
            lifecycleHandle = LifecycleUtil.registerBackCallback(this, this::goBackOrFinish);

        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concatMessage("DravivanInnerTAG    >> onCreate Failed: ", th));
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on every start, so the bar is hidden again when the activity returns to the
        // foreground.
        CommonUtils.hideNavigationBar(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Passes the stored handle, which is still null if onCreate failed before registering.
        LifecycleUtil.unregisterBackCallback(this, lifecycleHandle);
        lifecycleHandle = null;

        if (webView != null) {
            // The listener is detached first so no late progress event reaches updateProgress
            // during teardown. The view is then stopped, blanked, emptied and destroyed. Nulling
            // the field makes onPause and the other null-checked paths skip the destroyed view.
            webView.setOnProgressChangedListener(null);
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // Forwards the pause to the web view. An error here is logged rather than
                // propagated.
                webView.onPause();
            }
        } catch (final Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concatMessage("DravivanInnerTAG    >> onPause Failed: ", th));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                // Resumes the web view paused in onPause, and logs a failure in the same way.
                webView.onResume();
            }
        } catch (final Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concatMessage("DravivanInnerTAG    >> onResume Failed: ", th));
        }
    }

}

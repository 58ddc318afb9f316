package com.vallania.sdk.flow.components.video.template.hybrid;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.ErrorCodeMessage;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.AnchorLayoutUtils;
import com.vallania.sdk.base.common.util.ControlStyle;
import com.vallania.sdk.base.common.util.Dips;
import com.vallania.sdk.base.common.util.LayoutBounds;
import com.vallania.sdk.base.common.util.TopInsetsApplier;
import com.vallania.sdk.base.common.webview.AdWebView;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.ViewBounds;
import com.vallania.sdk.flow.components.video.template.style.model.Orientation;
import com.vallania.sdk.flow.components.video.template.style.model.StyleConfig;
import com.vallania.sdk.flow.components.video.template.style.model.WidgetStyleNav;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Lays out a video frame, an AdWebView and overlay widgets inside a root view from
 * orientation-specific styles, and reports the resulting geometry to a ParamsHandler. bind hooks
 * layoutListener and posts a first applyLayout. After that, every size change reapplies the layout
 * and posts notifyViewport. detach clears root and callback so that pending posts do nothing.
 * applyLayout sizes the two main views from computed bounds, places each widget against the video
 * bounds or the root, then adjusts the top row for the safe area.
 */
public final class HybridLayoutController {

    public final FrameLayout videoView;
    public final AdWebView webView;
    public final StyleConfig styleConfig;
    /**
     * When true, the volume and progress views are forced GONE before their style's visibility is
     * read, so no style can show them.
     */
    public final boolean hideWidgets;

    /**
     * Not final: detach sets it to null, and each method and posted task re-reads it and returns
     * early when it is null.
     */
    public View root;
    public ParamsHandler callback;
    /**
     * Set once the nav button root sits directly in a FrameLayout, and never reset; until then,
     * nav styling and its safe-area shift are skipped.
     */
    public boolean navHoisted;

    public HybridLayoutController(View root,
                           FrameLayout videoView,
                           AdWebView webView,
                           StyleConfig styleConfig,
                           boolean hideWidgets) {
        this.root = root;
        this.videoView = videoView;
        this.webView = webView;
        this.styleConfig = styleConfig;
        this.hideWidgets = hideWidgets;
    }

    /**
     * Stores the callback, listens for root size changes and posts a first applyLayout. It does
     * not notify the viewport itself; that happens only after layoutListener sees a size change.
     */
    public final void bind(ParamsHandler callback) {
        this.callback = callback;
        View r = root;
        if (r != null) {
            r.addOnLayoutChangeListener(layoutListener);
            r.post(HybridLayoutController.this::applyLayout);
        }
    }

    /**
     * Unhooks the layout listener and drops callback and root, so any applyLayout or
     * notifyViewport already posted finds null and does nothing.
     */
    public final void detach() {
        View r = root;
        if (r != null) {
            r.removeOnLayoutChangeListener(layoutListener);
        }
        callback = null;
        root = null;
    }

    /**
     * Any throwable is logged and swallowed, leaving whatever params were set before it.
     */
    public final void applyLayout() {
        try {
            View r = root;
            if (r == null) {
                return;
            }
            int w = r.getWidth();
            int h = r.getHeight();
            // A root not yet laid out reports 0 x 0 and no bounds can be computed, so this waits
            // for the layout listener to run it again.
            if (w <= 0 || h <= 0) {
                return;
            }
            float density = r.getResources().getDisplayMetrics().density;
            Orientation orientation = r.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
            // A null styleConfig, or a missing entry for this orientation, skips that part; only
            // the safe-area step then runs.
            ControlStyle video = styleConfig == null ? null : styleConfig.videoStyles.get(orientation);
            ControlStyle webView = styleConfig == null ? null : styleConfig.webViewStyles.get(orientation);
            WidgetStyleNav widgets = styleConfig == null ? null : styleConfig.widgetStyles.get(orientation);

            if (this.videoView != null && video != null) {
                LayoutBounds videoBounds = AnchorLayoutUtils.computeBounds(w, h, video, density);
                ViewGroup.LayoutParams lp = this.videoView.getLayoutParams();
                // Existing FrameLayout params are reused so their other fields survive; any other
                // params type is replaced.
                FrameLayout.LayoutParams flp = lp instanceof FrameLayout.LayoutParams
                        ? (FrameLayout.LayoutParams) lp
                        : new FrameLayout.LayoutParams(videoBounds.width, videoBounds.height);
                flp.width = videoBounds.width;
                flp.height = videoBounds.height;
                // TOP|START gravity turns the left and top margins into absolute offsets in the
                // root; right and bottom are zeroed so old values cannot shift the view.
                flp.gravity = Gravity.TOP | Gravity.START;
                flp.leftMargin = videoBounds.left;
                flp.topMargin = videoBounds.top;
                flp.rightMargin = 0;
                flp.bottomMargin = 0;
                this.videoView.setLayoutParams(flp);
            }

            if (this.webView != null && webView != null) {
                LayoutBounds webViewBounds = AnchorLayoutUtils.computeBounds(w, h, webView, density);
                ViewGroup.LayoutParams wlp = this.webView.getLayoutParams();
                FrameLayout.LayoutParams wflp = wlp instanceof FrameLayout.LayoutParams
                        ? (FrameLayout.LayoutParams) wlp
                        : new FrameLayout.LayoutParams(webViewBounds.width, webViewBounds.height);
                wflp.width = webViewBounds.width;
                wflp.height = webViewBounds.height;
                wflp.gravity = Gravity.TOP | Gravity.START;
                wflp.leftMargin = webViewBounds.left;
                wflp.topMargin = webViewBounds.top;
                wflp.rightMargin = 0;
                wflp.bottomMargin = 0;
                this.webView.setLayoutParams(wflp);
            }

            if (widgets != null) {
                // Widgets are placed against bounds recomputed from the video style, not read back
                // from the video view's params.
                LayoutBounds videoBounds = AnchorLayoutUtils.computeBounds(w, h, video, density);
                ControlStyle close = widgets.widgets.get("close");
                applyWidget(R.id.close_layout, close, w, h, videoBounds, density);
                applyNavWidget(widgets.widgets.get("nav"), close, w, h, videoBounds, density);
                applyWidget(R.id.volume_fra, widgets.widgets.get("volume"), w, h, videoBounds, density);
                applyWidget(R.id.vallania_icon, widgets.widgets.get("adlogo"), w, h, videoBounds, density);
                applyWidget(R.id.disclaimerMenu, widgets.widgets.get("disclaimer"), w, h, videoBounds, density);
                applyWidget(R.id.video_progress, widgets.widgets.get("videoProgressBar"), w, h, videoBounds, density);
            }

            applyWidgetTopSafeArea();
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridLayoutController] applyLayout failed: ", t));
        }
    }

    /**
     * Applies one style to the root's view with viewId, returning early when the style, root or
     * view is missing. Visibility is handled first, then the close row order, then margins and
     * gravity. With superview "video", margins are offsets from the video bounds; otherwise the
     * anchor string maps to a gravity in the root frame. Only children with FrameLayout params are
     * positioned.
     */
    public final void applyWidget(int viewId,
                             ControlStyle style,
                             int rootWidth,
                             int rootHeight,
                             LayoutBounds video,
                             float density) {
        if (style == null) {
            return;
        }
        View r = root;
        if (r == null) {
            return;
        }

        View target = r.findViewById(viewId);
        if (target == null) {
            return;
        }

        if (hideWidgets && (viewId == R.id.volume_fra || viewId == R.id.video_progress || viewId == R.id.tv_count)) {
            target.setVisibility(View.GONE);
            return;
        }

        Integer visibility = style.visibility;
        if (visibility != null) {
            // A null visibility leaves the view's visibility unchanged; any value other than 1
            // hides the view and skips positioning.
            if (visibility != 1) {
                target.setVisibility(View.GONE);
                return;
            }
            // The nav button root is only ever hidden here; when its style says visible, its
            // current visibility is kept.
            if (viewId != R.id.endcard_nav_button_root) {
                target.setVisibility(View.VISIBLE);
            }
        }

        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // The margins and gravity set below need FrameLayout params, so views with other params
        // are logged and skipped.
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    ErrorCodeMessage.concat(viewId, "[HybridLayoutController] applyWidget skip non-FrameLayout child, id="));
            return;
        }

        if (viewId == R.id.close_layout && target instanceof LinearLayout) {
            LinearLayout ll = (LinearLayout) target;
            // 根据 ltr 在 [ad_close | tv_count | tvRewardTime] 与 [tv_count | tvRewardTime | ad_close] 两种顺序之间切换
            int ltr = style.ltr;
            View tvCount = ll.findViewById(R.id.tv_count);
            View rewardTime = ll.findViewById(R.id.tvRewardTime);
            View close = ll.findViewById(R.id.ad_close);
            if (tvCount != null && close != null) {
                // A missing tvRewardTime is allowed; it is left out of both the check and the
                // move.
                View[] expectedOrder = (ltr == 1)
                        ? new View[]{close, tvCount, rewardTime}
                        : new View[]{tvCount, rewardTime, close};
                int expectIdx = 0;
                for (View v : expectedOrder) {
                    if (v == null) continue;
                    // Any child out of place triggers the full move. For example, with ltr=1 and
                    // children [tv_count, tvRewardTime, ad_close], the check fails at index 0, and
                    // moving all three to the end gives [ad_close, tv_count, tvRewardTime]. Any
                    // other children end up before them.
                    if (ll.getChildAt(expectIdx) != v) {
                        // 重排：逐个 remove 后按期望顺序 add 到末尾
                        for (View moved : expectedOrder) {
                            if (moved != null) {
                                ll.removeView(moved);
                                ll.addView(moved);
                            }
                        }
                        break;
                    }
                    expectIdx++;
                }
            }
        }

        // A progress bar anchored to neither side is pinned to the start edge, and its width is
        // set in either branch below.
        boolean progressConstrainedToVideo = viewId == R.id.video_progress
                && !style.anchor.contains("left")
                && !style.anchor.contains("right");

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
        if ("video".equals(style.superview)) {
            // Style margins are in dp and rounded to px by density; for example, 8 dp at density
            // 2.75 gives 22 px.
            int base = Math.round(style.marginLeft * density);
            int marginTop = Math.round(style.marginTop * density);
            int marginRight = Math.round(style.marginRight * density);
            int marginBottom = Math.round(style.marginBottom * density);
            // Free space between the video's right or bottom edge and the root's edge, clamped at
            // 0 when the video overflows. For example, root width 1080 with video left 0 and width
            // 1000 gives rightFree 80, and marginRight 12 dp at density 2 then makes rightMargin
            // 104.
            int rightFree = Math.max(0, rootWidth - (video.left + video.width));
            int bottomFree = Math.max(0, rootHeight - (video.top + video.height));

            int gravity;
            // The left margin counts from the root's left edge, so the video's left offset is
            // added; the right side uses rightFree because END gravity counts from the root's
            // right edge.
            if (style.anchor.contains("left") || progressConstrainedToVideo) {
                gravity = Gravity.START;
                flp.leftMargin = video.left + base;
                flp.rightMargin = 0;
            } else if (style.anchor.contains("right")) {
                gravity = Gravity.END;
                flp.rightMargin = rightFree + marginRight;
                flp.leftMargin = 0;
            } else {
                gravity = Gravity.START;
                // Centres the view horizontally on the video: it is measured with the video size
                // as the upper bound, then offset by half the leftover width. For example, a view
                // 200 px wide in a video at left 0 and 1000 wide gets leftMargin 400.
                target.measure(
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, video.width), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, video.height), View.MeasureSpec.AT_MOST));
                flp.leftMargin = video.left + (video.width - target.getMeasuredWidth()) / 2;
                flp.rightMargin = 0;
            }

            if (style.anchor.contains("top")) {
                flp.topMargin = video.top + marginTop;
                flp.bottomMargin = 0;
                gravity |= Gravity.TOP;
            } else if (style.anchor.contains("bottom")) {
                flp.bottomMargin = bottomFree + marginBottom;
                flp.topMargin = 0;
                gravity |= Gravity.BOTTOM;
            } else {
                // Measures only when no height is known yet; after a left or right anchor, the
                // height comes from the view's last measure.
                if (target.getMeasuredHeight() == 0) {
                    target.measure(
                            View.MeasureSpec.makeMeasureSpec(Math.max(0, video.width), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(Math.max(0, video.height), View.MeasureSpec.AT_MOST));
                }
                flp.topMargin = video.top + (video.height - target.getMeasuredHeight()) / 2;
                flp.bottomMargin = 0;
                gravity |= Gravity.TOP;
            }
            flp.gravity = gravity;
            if (viewId == R.id.video_progress) {
                flp.width = Math.max(0, video.width);
            }
        } else {
            // Without an anchor, or with an unknown one, the widget sits at the bottom centre of
            // the root.
            int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            String anchor = style.anchor;
            if (!TextUtils.isEmpty(anchor)) {
                switch (anchor) {
                    case "top":
                        gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        break;
                    case "left":
                        gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                        break;

                    case "right":
                        gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                        break;
                    case "top_left":
                        gravity = Gravity.TOP | Gravity.START;
                        break;
                    case "top_right":
                        gravity = Gravity.TOP | Gravity.END;
                        break;

                    case "bottom_left":
                        gravity = Gravity.BOTTOM | Gravity.START;
                        break;
                    case "bottom_right":
                        gravity = Gravity.BOTTOM | Gravity.END;
                        break;
                    case "center":
                        gravity = Gravity.CENTER;
                        break;
                    default:
                        gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        break;
                }
            }
            // A constrained progress bar keeps only the vertical part of the anchor gravity and
            // gets START horizontally; for example, "top" becomes TOP|START.
            flp.gravity = progressConstrainedToVideo ? (gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.START
                    : gravity;
            flp.leftMargin = Math.round(style.marginLeft * density);
            flp.topMargin = Math.round(style.marginTop * density);
            flp.rightMargin = Math.round(style.marginRight * density);
            flp.bottomMargin = Math.round(style.marginBottom * density);
            if (viewId == R.id.video_progress) {
                flp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        target.setLayoutParams(flp);
    }

    // 首次把导航按钮从其所在容器移到外层 FrameLayout，之后按样式（无 nav 样式时用 close 样式）布局
    public final void applyNavWidget(ControlStyle nav,
                                ControlStyle close,
                                int w, int h,
                                LayoutBounds videoBounds,
                                float density) {
        // Hoisting is tried only when a nav style exists, and is tried again on each pass until it
        // succeeds.
        if (nav != null && !navHoisted) {
            try {
                View r = root;
                if (r != null) {
                    View closeLayout = r.findViewById(R.id.endcard_nav_button_root);
                    if (closeLayout != null) {
                        ViewParent parent = closeLayout.getParent();
                        if ((parent instanceof ViewGroup)) {
                            ViewGroup widgetsViewGroup = (ViewGroup) parent;
                            // The button is already a direct FrameLayout child, so there is
                            // nothing to move; it is only marked as hoisted.
                            if (widgetsViewGroup instanceof FrameLayout) {
                                navHoisted = true;
                            } else {
                                ViewParent rootParent = widgetsViewGroup.getParent();
                                // Without a FrameLayout grandparent the button stays where it is
                                // and navHoisted stays false, so no style is applied on this pass.
                                if (!(rootParent instanceof FrameLayout)) {
                                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                            "[HybridLayoutController] hoistNavButton skip: widget host is not FrameLayout");
                                } else {
                                    FrameLayout realRootLayoutView = (FrameLayout) rootParent;
                                    int widgetsIndex = realRootLayoutView.indexOfChild(widgetsViewGroup);
                                    // Inserts just after the widget group so the button draws
                                    // above it; if the group is not found, appends at the end.
                                    widgetsIndex = widgetsIndex >= 0 ? widgetsIndex + 1 : realRootLayoutView.getChildCount();
                                    // A view can have only one parent, so it must leave its old
                                    // group before addView.
                                    widgetsViewGroup.removeView(closeLayout);
                                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    flp.gravity = Gravity.TOP | Gravity.END;
                                    realRootLayoutView.addView(closeLayout, widgetsIndex, flp);
                                    navHoisted = true;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        LogMessages.concat("[HybridLayoutController] hoistNavButton failed: ", t));
            }
        }

        if (!navHoisted) {
            return;
        }

        // A null nav reaches this line only after an earlier pass with a nav style has hoisted the
        // button.
        applyWidget(R.id.endcard_nav_button_root, nav != null ? nav : close, w, h, videoBounds, density);
    }

    /**
     * Collects the top-row widgets and hands them to TopInsetsApplier with a 4 dp value, anchored
     * on close_layout's parent or, failing that, on root. Entries for views not found are null.
     */
    public final void applyWidgetTopSafeArea() {
        try {
            View r = root;
            if (r == null) {
                return;
            }
            View closeLayout = r.findViewById(R.id.close_layout);
            View navButtons = navHoisted ? r.findViewById(R.id.endcard_nav_button_root) : null;
            View volume = r.findViewById(R.id.volume_fra);
            View logoMenu = r.findViewById(R.id.disclaimerMenu);

            View topBarAnchor = (closeLayout != null)
                    && (closeLayout.getParent() instanceof View)
                    ? (View) closeLayout.getParent() : r;

            TopInsetsApplier.applySafeTopShift(topBarAnchor,
                    -1,
                    Dips.dpToPx(4),
                    new View[]{closeLayout, navButtons, volume, logoMenu});
        } catch (Throwable t) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    LogMessages.concat("[HybridLayoutController] applyWidgetTopSafeArea failed: ", t));
        }
    }

    /**
     * Reacts only to size changes. A move that keeps width and height, such as left 0 to 10 with
     * right 100 to 110, is ignored.
     */
    public final View.OnLayoutChangeListener layoutListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
            return;
        }
        applyLayout();
        // The notification is posted rather than sent inline, so it runs after the current layout
        // pass.
        scheduleNotify();
    };

    /**
     * Sends the callback one map holding orientation, viewport size, video and web view bounds,
     * and a fixed all-zero safe area; nothing is sent before bind or after detach.
     */
    public final void notifyViewport() {
        ParamsHandler cb = callback;
        if (cb == null) {
            return;
        }
        View r = root;
        if (r == null) {
            return;
        }
        View video = videoView;
        View webView = this.webView;
        Map<String, Object> params = new LinkedHashMap<>();
        Configuration config = r.getResources().getConfiguration();
        params.put("orientation", config.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
        int viewportWidth = r.getWidth();
        int viewportHeight = r.getHeight();
        // Locale.US keeps the digits ASCII; a 1080 x 1920 root gives "{width:1080,height:1920}",
        // and negative sizes are clamped to 0.
        params.put("viewport", String.format(Locale.US, "{width:%d,height:%d}",
                Math.max(0, viewportWidth), Math.max(0, viewportHeight)));
        params.put("video", ViewBounds.formatBounds(r, video, viewportWidth, viewportHeight));
        params.put("webView", ViewBounds.formatBounds(r, webView, viewportWidth, viewportHeight));
        params.put("safeArea", "{top:0,left:0,bottom:0,right:0}");
        cb.handle(params);
    }

    /**
     * Defers notifyViewport to the root's message queue, and does nothing when detached or not yet
     * bound.
     */
    public final void scheduleNotify() {
        if (root == null || callback == null) {
            return;
        }
        root.post(this::notifyViewport);
    }

    /**
     * Adds the web view as a MATCH_PARENT child of the video view's parent. layerMode 1 puts it
     * first, behind every sibling; any other value puts it just after the video view, above it.
     * The web view must not already have a parent, or addView throws.
     */
    public final void attachWebView(int layerMode) {
        if (videoView == null || webView == null) {
            return;
        }

        ViewParent parent = videoView.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }

        // This local root is the video view's parent, not the root field.
        ViewGroup root = (ViewGroup) parent;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (layerMode == 1) {
            root.addView(webView, 0, lp);
        } else {
            int videoIndex = root.indexOfChild(videoView);
            int insertAt = videoIndex >= 0 ? videoIndex + 1 : Math.min(1, root.getChildCount());
            root.addView(webView, insertAt, lp);
        }
    }
}

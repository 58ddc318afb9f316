/*
 * Shows a fullscreen transparent overlay in the host Activity's content view, holding an app card
 * with icon, title, description and install button that pops out of the touch point. show inflates
 * and binds the card, hides it at zero scale, attaches the overlay and registers a back-press
 * interceptor, then leaves positioning to a pre-draw listener; positionAndAnimate places the card
 * near the touch and plays the entry animation. Every exit path (outside tap, back press, install
 * click, silent dismiss, release) checks and sets the shared dismissing flag, so only the first
 * one acts. removeFromParent is the common teardown that detaches the view and unregisters the
 * interceptor.
 */
package com.vallania.sdk.flow.components.video.popup;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.download.FileDownloadManager;
import com.vallania.sdk.base.common.download.ImageDownloadCallback;
import com.vallania.sdk.base.common.download.ImageDownloadTask;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.Dips;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.components.helper.AdViewUtils;
import com.vallania.sdk.utils.weight.RoundedImageView;

public final class CtaInstallPopupOverlay {

    public Activity activity;
    public ViewGroup rootView;
    public PopupCallback listener;
    public FrameLayout layout;
    public View contentView;
    /**
     * The running entry or exit animation, kept so a new animation or a dismissal can cancel it
     * first; cancelAnimation sets it back to null.
     */
    public AnimatorSet animatorSet;
    /**
     * Pending icon download, held so release can cancel it.
     */
    public ImageDownloadTask iconDownloadTask;
    /**
     * Set by the first exit path and cleared only by show; dismissals, the install click and the
     * posted focus request all check it.
     */
    public boolean dismissing;
    /**
     * True once the install button fired; the no-view branch of dismissWithAnimation then skips
     * onDismiss, so a popup reports install or dismiss but not both.
     */
    public boolean installClicked;
    /**
     * The exact interceptor instance added to the AdActivity, kept so removeFromParent can remove
     * that same instance.
     */
    public AdActivity.BackPressInterceptor backPressInterceptor;

    /**
     * Only AdActivity hosts get back-press handling; under any other activity this overlay does
     * not intercept the back key.
     */
    public void registerBackPress(Activity activity) {
        if (activity instanceof AdActivity) {
            AdActivity.BackPressInterceptor interceptor = CtaInstallPopupOverlay.this::handleBackPress;
            this.backPressInterceptor = interceptor;
            AdActivity adActivity = (AdActivity) activity;
            if (!adActivity.backPressInterceptors.contains(interceptor)) {
                adActivity.backPressInterceptors.add(interceptor);
            }
        }
    }

    /**
     * A touch on the overlay background counts as an outside tap only if the finger stayed within
     * the system touch slop between down and up, so drags over the dim area do not close the
     * popup.
     */
    public void setupTouchListener(FrameLayout layout) {
        try {
            final int touchSlop = ViewConfiguration.get(layout.getContext()).getScaledTouchSlop();
            // One-element arrays let the lambda update the down position and the moved flag, since
            // captured locals must be effectively final.
            final float[] DOWN = new float[2];
            final boolean[] moved = new boolean[1];
            // 透明强盖层：吞噬触摸（不透传给底下的视频 View），外部点击关闭弹窗
            layout.setOnTouchListener((v, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        DOWN[0] = event.getX();
                        DOWN[1] = event.getY();
                        moved[0] = false;
                        // Returning true on ACTION_DOWN is what makes the view receive the
                        // following MOVE and UP events; because every branch returns true, no
                        // touch reaches the video beneath.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: with a slop of 24 px, a finger going from x=100 to x=130 sets
                        // moved, so the later UP does not dismiss.
                        if (Math.abs(event.getX() - DOWN[0]) > touchSlop || Math.abs(event.getY() - DOWN[1]) > touchSlop) {
                            moved[0] = true;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!moved[0]) {
                            handleOutsideClick();
                        }
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are consumed without dismissing.
                return true;
            });
            // 内容区吞触摸，避免点击卡片背景误关弹窗；按钮单独绑定了点击，不受此影响
            if (contentView != null) {
                // A clickable view consumes the touches that start on it, so taps on the card
                // never reach the overlay's listener above.
                contentView.setClickable(true);
            }
            // Lets the overlay take focus from the runnable posted in show.
            layout.setFocusableInTouchMode(true);
        } catch (Exception e) {
        }
    }

    /**
     * False as soon as any exit path has begun, even while the exit animation still keeps the view
     * attached.
     */
    public boolean isShowing() {
        return !dismissing && layout != null && layout.isAttachedToWindow();
    }

    /**
     * Registered as the AdActivity back-press interceptor: while shown it starts the animated exit
     * and returns true to consume the press; otherwise it returns false so other handling runs.
     */
    public boolean handleBackPress() {
        if (!isShowing()) return false;
        handleOutsideClick();
        return true;
    }

    private void handleOutsideClick() {
        try {
            // Guard so repeated outside taps or back presses during the 200 ms exit animation
            // start only one dismissal.
            if (!dismissing) {
                dismissing = true;
                dismissWithAnimation();
            }
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [CtaInstallPopupOverlay] handleOutsideClick Failed: ", e));
        }
    }

    /**
     * 显示弹窗
     * 全屏，空白区域点击关闭。
     * @param parent    宿主 Activity
     * @param config    配置数据（icon/title/desc/btn）
     * @param touchX    点击点 X（绝对屏幕坐标）
     * @param touchY    点击点 Y（绝对屏幕坐标）
     * @param listener  回调（install / dismiss 互斥，dismiss 在 install 之后不补发）
     * @return true 表示已成功挂载
     */
    public boolean show(
            Activity parent, FullscreenContainerInitConfig.CtaPopConfig config, float touchX, float touchY,
            PopupCallback listener) {
        try {
            if (parent.isFinishing()) return false;
            ViewGroup rootView = parent.findViewById(android.R.id.content);
            if (rootView == null) return false;

            this.activity = parent;
            this.rootView = rootView;
            this.listener = listener;
            // Resetting both flags lets the same instance be shown again after an earlier popup
            // was dismissed.
            this.installClicked = false;
            this.dismissing = false;

            // Inflated without attaching, so the overlay is added explicitly below with
            // MATCH_PARENT params.
            FrameLayout layout = (FrameLayout) parent.getLayoutInflater()
                    .inflate(R.layout.vallania_cta_install_popup, rootView, false);
            if (layout == null) return false;
            this.layout = layout;
            this.contentView = layout.findViewById(R.id.cta_install_popup_content);

            bindContent(layout, config);
            // Runs after contentView is looked up, because setupTouchListener marks the card
            // clickable.
            setupTouchListener(layout);

            // 入场前置状态：透明背景 + 内容区初始缩放为 0
            layout.setBackgroundColor(0x00000000);
            // The card starts invisible at zero scale so it does not appear at its layout position
            // in the frames before the entry animation begins.
            if (contentView != null) {
                contentView.setAlpha(0f);
                contentView.setScaleX(0f);
                contentView.setScaleY(0f);
            }

            rootView.addView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Registered only after the overlay is attached, so isShowing is already true when the
            // first back press arrives.
            registerBackPress(parent);

            layout.post(() -> {
                // 执行时弹窗可能已被关闭，需 dismissing 防护
                if (!dismissing && layout.isAttachedToWindow()) {
                    layout.requestFocus();
                }
            });

            // 等 contentView 完成首次布局后再做动画初始定位
            layout.getViewTreeObserver().addOnPreDrawListener(
                    new PopupPreDrawListener(this, layout, touchX, touchY));
            return true;
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [CtaInstallPopupOverlay] show Failed: ", e));
            // On failure, release undoes partial work: it detaches the overlay if attached,
            // removes the interceptor and drops all references before false is returned.
            release();
            return false;
        }
    }

    /**
     * Closes at once with no exit animation and, unlike dismissWithAnimation, never calls the
     * listener.
     */
    public void dismissSilently() {
        try {
            if (dismissing) return;
            dismissing = true;
            // Stops a running entry animation before detaching so it does not keep driving a
            // removed view.
            cancelAnimation();
            removeFromParent();
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [CtaInstallPopupOverlay] dismissSilently Failed: ", e));
        }
    }

    // ================================================================
    // 内部
    // ================================================================

    public void handleInstallClick(View anchor, float rawX, float rawY) {
        try {
            if (dismissing) return;
            installClicked = true;
            dismissing = true;
            cancelAnimation();
            removeFromParent();
            PopupCallback dialogListener = listener;
            if (dialogListener != null) {
                dialogListener.onConfirmClick(rawX, rawY);
            }
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [CtaInstallPopupOverlay] handleInstallClick Failed: ", e));
        }
    }

    /**
     * 入场动画：背景 alpha 0→0.5，内容 scale 0→1 + alpha 0→1。
     */
    public void playShowAnimation(FrameLayout layout, View contentView) {
        try {
            // Cancels any earlier animation so two sets never drive the same properties.
            cancelAnimation();
            int maskFrom = 0x00000000;
            // 0.50f * 255 = 127.5, truncated to 127 and shifted to 0x7F000000, which is black at
            // about half opacity.
            int maskTo = (int) (0.50f * 255) << 24;

            ObjectAnimator maskAnimator = ObjectAnimator.ofObject(
                    layout,
                    "backgroundColor",
                    new ArgbEvaluator(),
                    maskFrom,
                    maskTo);

            ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                    contentView,
                    View.SCALE_X,
                    0f,
                    1f);

            ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                    contentView,
                    View.SCALE_Y,
                    0f,
                    1f);

            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(
                    contentView,
                    View.ALPHA,
                    0f,
                    1f);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(maskAnimator, scaleX, scaleY, alphaAnim);
            set.setDuration(300L);
            // The overshoot interpolator drives all four animators, so the card briefly scales
            // past 1 before settling.
            set.setInterpolator(new OvershootInterpolator(1.6f));

            // Stored so a dismissal during these 300 ms can cancel it.
            animatorSet = set;
            set.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * 取消正在进行的动画。
     */
    public void cancelAnimation() {
        try {
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 退场动画：背景 alpha 0.5→0，内容 scale →0 + alpha →0。
     */
    public void dismissWithAnimation() {
        // The exit animators below start from the card's current scale and alpha, so a dismissal
        // mid-entry shrinks the card from where it is, without a jump.
        cancelAnimation();
        // With no card to animate, the overlay is removed right away and onDismiss is reported
        // here unless install was clicked; an exception from the listener is logged, not
        // propagated.
        if (layout == null || contentView == null) {
            removeFromParent();
            if (!installClicked) {
                PopupCallback dialogListener = listener;
                if (dialogListener != null) {
                    try {
                        dialogListener.onDismiss();
                    } catch (Throwable e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [CtaInstallPopupOverlay] notify onDismissByOutside Failed: ", e));
                    }
                }
            }
            return;
        }

        // Same 0x7F000000 as the entry target; the mask starts from half black even if the entry
        // animation was cut short.
        int maskFrom = (int) (0.50f * 255) << 24;
        int maskTo = 0x00000000;

        ObjectAnimator maskAnimator = ObjectAnimator.ofObject(
                layout,
                "backgroundColor",
                new ArgbEvaluator(),
                maskFrom,
                maskTo);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(
                contentView,
                View.SCALE_X,
                contentView.getScaleX(),
                0f);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(
                contentView,
                View.SCALE_Y,
                contentView.getScaleY(),
                0f);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(
                contentView,
                View.ALPHA,
                contentView.getAlpha(),
                0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(maskAnimator, scaleX, scaleY, alphaAnim);
        set.setDuration(200L);
        set.setInterpolator(new AccelerateInterpolator(1.5f));

        // Completion of the exit animation is left to PopupAnimatorListener, which is handed this
        // overlay.
        set.addListener(new PopupAnimatorListener(this));

        animatorSet = set;
        set.start();
    }

    /**
     * Can be called repeatedly: the interceptor field is cleared after removal, and a view with no
     * parent is skipped.
     */
    public void removeFromParent() {
        // Unregistered first so back presses after the popup is gone are no longer consumed by it.
        if (backPressInterceptor != null) {
            Activity a = this.activity;
            if (a instanceof AdActivity) {
                ((AdActivity) a).backPressInterceptors.remove(backPressInterceptor);
            }
            backPressInterceptor = null;
        }
        try {
            if (layout != null && rootView != null) {
                // Removes the overlay from its actual parent rather than from the stored rootView.
                ViewGroup parent = (ViewGroup) layout.getParent();
                if (parent != null) {
                    parent.removeView(layout);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the card from config; a null config or an empty field is treated as absent, and each
     * absent text adjusts the layout instead of showing a blank.
     */
    public void bindContent(FrameLayout layout, FullscreenContainerInitConfig.CtaPopConfig config) {
        try {
            // icon：URL 异步下载到 ImageView 显示
            RoundedImageView iconView = layout.findViewById(R.id.popup_app_icon);
            if (iconView != null) {
                String iconUrl = config != null ? config.iconUrl : null;
                if (!TextUtils.isEmpty(iconUrl)) {
                    iconView.setCornerRadius(8);
                    // The task carries the URL, target view and its own callback, and is stored in
                    // a field so release can cancel the download.
                    iconDownloadTask = new ImageDownloadTask();
                    try {
                        iconDownloadTask.url = iconUrl;
                        iconDownloadTask.imageView = iconView;
                        iconDownloadTask.callback = new ImageDownloadCallback(iconDownloadTask);
                        FileDownloadManager.downloadFile(iconUrl, iconDownloadTask.callback);
                    } catch (Exception ignored) {
                    }
                } else {
                    // GONE removes the icon's space from the card.
                    iconView.setVisibility(View.GONE);
                }
            }

            // title：
            TextView titleView = layout.findViewById(R.id.app_title);
            if (titleView != null) {
                String title = config != null ? config.title : null;
                if (!TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                } else {
                    // Without a title, the title view keeps its layout visibility and gets 16 dp
                    // text and an 8 dp top margin.
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    ViewGroup.LayoutParams lp = titleView.getLayoutParams();
                    if (lp instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) lp).topMargin = Dips.dpToPx(8);
                        titleView.setLayoutParams(lp);
                    }
                }
            }

            // desc：
            TextView descView = layout.findViewById(R.id.app_des);
            if (descView != null) {
                String desc = config != null ? config.description : null;
                if (!TextUtils.isEmpty(desc)) {
                    descView.setVisibility(View.VISIBLE);
                    descView.setText(desc);
                } else {
                    // INVISIBLE keeps the description's space, so the card keeps its height; the
                    // title gets the same 16 dp text and 8 dp top margin used when the title is
                    // missing.
                    descView.setVisibility(View.INVISIBLE);
                    if (titleView != null) {
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = Dips.dpToPx(8);
                            titleView.setLayoutParams(layoutParams);
                        }
                    }
                }
            }

            // 按钮文字
            TextView btn = layout.findViewById(R.id.install_btn);
            if (btn != null) {
                String buttonText = config != null ? config.buttonText : null;
                // Empty button text leaves the layout's default label.
                if (!TextUtils.isEmpty(buttonText)) {
                    btn.setText(buttonText);
                }
                // The button's touch binding calls handleInstallClick with the tapped view and raw
                // coordinates; because it sits on the button, the card's clickable flag does not
                // block it.
                AdViewUtils.bindTouchListener(btn, this::handleInstallClick);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Converts the absolute touch to overlay coordinates, centers the card on it, clamps the card
     * inside a 12 dp margin and sets the scale pivot at the touch point so the card grows from
     * there; it reads measured sizes, so it needs the card laid out first.
     */
    public void positionAndAnimate(FrameLayout layout, View contentView, float touchX, float touchY) {
        try {
            int[] loc = new int[2];
            layout.getLocationOnScreen(loc);
            float localX = touchX - loc[0];
            float localY = touchY - loc[1];

            // 内容区当前尺寸
            int contentW = contentView.getMeasuredWidth();
            int contentH = contentView.getMeasuredHeight();

            // 安全边距（dp 倍乘）
            int margin = (int) (12 * contentView.getResources().getDisplayMetrics().density + 0.5f);

            // 居中到点击位置
            float x = localX - contentW / 2f;
            float y = localY - contentH / 2f;

            // 边界钳位
            float maxX = layout.getWidth() - contentW - margin;
            float maxY = layout.getHeight() - contentH - margin;
            // When the card is wider or taller than the available space, maxX or maxY falls below
            // the margin and is raised to it, so the card sits at the left or top margin.
            if (maxX < margin) maxX = margin;
            if (maxY < margin) maxY = margin;
            if (x < margin) x = margin;
            else if (x > maxX) x = maxX;
            if (y < margin) y = margin;
            else if (y > maxY) y = maxY;

            // 设置内容区呈现位置
            contentView.setX(x);
            contentView.setY(y);

            // 缩放锚点设为实际点击位置对准内容区的像素偏移
            float pivotX = localX - x;
            float pivotY = localY - y;
            // The pivot is clamped to the card bounds for touches the card cannot cover after
            // clamping.
            if (pivotX < 0f) pivotX = 0f;
            else if (pivotX > contentW) pivotX = contentW;
            if (pivotY < 0f) pivotY = 0f;
            else if (pivotY > contentH) pivotY = contentH;
            contentView.setPivotX(pivotX);
            contentView.setPivotY(pivotY);

            playShowAnimation(layout, contentView);
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [CtaInstallPopupOverlay] positionAndAnimate Failed: ", e));
        }
    }

    // ================================================================
    // 资源回收
    // ================================================================

    public void release() {
        // Final teardown with no callback: marks dismissing so isShowing turns false and the
        // posted focus request does nothing, cancels the animation and icon download, detaches,
        // then drops the views, activity and listener.
        try {
            dismissing = true;
            cancelAnimation();
            if (iconDownloadTask != null) {
                iconDownloadTask.cancel();
                iconDownloadTask = null;
            }
            removeFromParent();
            layout = null;
            contentView = null;
            rootView = null;
            activity = null;
            listener = null;
        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [CtaInstallPopupOverlay] release Failed: ", e));
        }
    }
}

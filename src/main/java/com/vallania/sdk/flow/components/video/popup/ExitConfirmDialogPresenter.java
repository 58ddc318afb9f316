/*
 * Shows a fullscreen exit-confirmation dialog over the video ad and routes its two buttons to the
 * video presenter reached through PresenterRef. show builds the dialog, passes the current reward
 * state to the video container, and attaches ExitConfirmShowListener and
 * ExitConfirmDismissListener, which report show and hide to the hybrid bridge. The showing flag
 * blocks a second dialog: it is set at the start of show, then cleared on each early return, on
 * failure, by the dismiss listener and by release. Both buttons end by dismissing the dialog, so
 * the dismiss listener runs after either choice.
 */
package com.vallania.sdk.flow.components.video.popup;

import com.vallania.sdk.base.common.LogMessages;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vallania.sdk.R;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.setting.AdTypeSettingHolder;
import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.components.FullscreenContainerInitConfig;
import com.vallania.sdk.flow.components.video.PresenterRef;
import com.vallania.sdk.flow.components.video.VideoContainer;
import com.vallania.sdk.flow.components.video.VideoPlayPresenter;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridSceneType;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

/**
 * 退出确认弹框管理器
 * 管理确认弹框的状态和生命周期
 * 支持横版和竖版两种弹框样式（通过 layoutType 区分）
 */
public final class ExitConfirmDialogPresenter {

    public Dialog dialog;
    public TextView messageView;
    public boolean showing;
    /**
     * Presenter link shared with both listeners, which read it when the dialog shows and hides;
     * release nulls it.
     */
    public PresenterRef videoController;

    /**
     * 显示退出确认弹框
     *
     * @param activity   Activity 实例
     * @param config     当前广告配置（含 layoutType）
     * @param controller 关联的 视频播放控制器（可为 null）
     */
    public void show(Activity activity, FullscreenContainerInitConfig config,
                     PresenterRef controller) {
        // Set before any work, so a second call while the dialog is up or being built returns at
        // once.
        if (showing) return;
        showing = true;
        try {
            videoController = controller;

            if (activity == null) {
                showing = false;
                return;
            }

            dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

            LayoutInflater inflater = activity.getLayoutInflater();
            // layoutType 1 selects the horizontal layout, and any other value, including 0,
            // selects the vertical one; a null config yields no view and aborts.
            View dialogView = config != null
                    ? inflater.inflate(config.layoutType == 1
                                    ? R.layout.vallania_exit_confirm_dialog
                                    : R.layout.vallania_exit_confirm_dialog_vertical,
                            null)
                    : null;

            if (dialogView == null) {
                showing = false;
                return;
            }

            messageView = dialogView.findViewById(R.id.dialog_message);
            Button continueWatchButton = dialogView.findViewById(R.id.dialog_continue_watch);
            Button confirmCloseButton = dialogView.findViewById(R.id.dialog_confirm_close);

            // 通过 videoController 通知容器弹框显示状态
            if (videoController != null) {
                VideoPlayPresenter vcp = videoController.presenter;
                VideoContainer container = vcp.container;
                if (container != null) {
                    int rewardCountdown = vcp.rewardCountdown;
                    container.onVideoStateChanged(vcp.rewardGranted, rewardCountdown);
                }
            }

            // The continue button text comes from the rewarded-video settings, replacing the
            // layout's text.
            continueWatchButton.setText(AdTypeSettingHolder.INSTANCE.getRewardedVideoSetting().continueWatchText);
            continueWatchButton.setOnClickListener(this::onContinueWatch);
            confirmCloseButton.setOnClickListener(this::onConfirmClose);

            dialog.setContentView(dialogView);

            // Not cancelable, so back presses and outside taps do nothing; only the two buttons
            // close the dialog.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.gravity = Gravity.CENTER;

                window.setAttributes(params);
                // Clears decor padding so the content fills the window edge to edge.
                window.getDecorView().setPadding(0, 0, 0, 0);
                // 布局全屏展开
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                // A transparent window with a 0.5 dim lets the video behind show through,
                // darkened.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.5f);
            }

            // 退出确认弹窗 show -> hidden 通知
            dialog.setOnShowListener(new ExitConfirmShowListener(this));

            dialog.setOnDismissListener(new ExitConfirmDismissListener(this));

            // Once the window is visible, ExitConfirmShowListener runs.
            dialog.show();
        } catch (Exception e) {
            showing = false;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ExitConfirmDialogPresenter] show Failed: ", e));
        }
    }

    /**
     * 释放弹框资源
     */
    public void release() {
        // Dismisses a visible dialog, detaches both listeners and drops the references, then
        // clears showing so show can run again.
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.setOnShowListener(null);
                dialog.setOnDismissListener(null);
            }
            dialog = null;
            videoController = null;

            messageView = null;
            showing = false;
        } catch (Exception e) {
            showing = false;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [ExitConfirmDialogPresenter] release Failed: ", e));
        }
    }

    // ========== 内部回调 ==========

    public void onConfirmClose(View v) {
        // Close: sends adSkip to the component state, closes the ad through doAdCloseGeneral with
        // reason exit_confirm, then tracks exit_confirm_close; tracking has its own catch, so a
        // tracking failure does not affect the close.
        PresenterRef controller = videoController;
        if (controller != null) {
            try {
                VideoPlayPresenter cp = controller.presenter;
                ComponentState cs = cp.context.componentState;
                if (cs != null) {
                    cs.dispatch("adSkip", null);
                }
                cp.doAdCloseGeneral("exit_confirm");
                ComponentContext context = cp.context;
                try {
                    TrackEventData eventData = new TrackEventData(context, "exit_confirm_close");
                    TrackManager.getInstance().track(eventData);
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, ">> [TrackHelper] trackExitConfirmAction Failed: " + e);
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [VideoPlayPresenter] onConfirmClose Failed: ", e));
            }
        }
        // Dismisses even without a controller, which runs the dismiss listener and clears showing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void onContinueWatch(View v) {
        // Continue: a hybrid controller resumes playback for the DIALOG scene itself; without one,
        // exitConfirmPending is set and ExitConfirmDismissListener resumes the video when the
        // dialog closes.
        PresenterRef controller = videoController;
        if (controller != null) {
            try {
                VideoPlayPresenter cp = controller.presenter;
                if (cp.hybridController != null) {
                    cp.hybridController.resumeFor(HybridSceneType.DIALOG);
                } else {
                    // 无 hybridController 时标记待恢复，由弹框关闭时恢复播放
                    cp.exitConfirmPending = true;
                }
                ComponentContext context = cp.context;
                try {
                    TrackEventData eventData = new TrackEventData(context, "exit_confirm_continue_watch");
                    TrackManager.getInstance().track(eventData);
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, ">> [TrackHelper] trackExitConfirmContinueWatch Failed: " + e);
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [VideoPlayPresenter] onContinueWatch Failed: ", e));
            }
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

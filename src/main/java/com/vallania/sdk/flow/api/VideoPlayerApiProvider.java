/*
 * Carries out video-player commands named by a method string and reports each outcome through an
 * ApiResultCallback. preparePlayer must run first: it builds an AdVideoView from the AdResponse
 * stored under "show_ad", adds the view to the caller's container, and stores it in the
 * ComponentContext under "temp_adPlayerView". Every other command fetches that view through
 * getPlayerView, and release removes it. Results are callback values, never thrown: Boolean.TRUE
 * or a Long on success, and an IllegalArgumentException, Boolean.FALSE, a zero or a String on
 * failure, depending on the command.
 */
package com.vallania.sdk.flow.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.video.player.IVideoPlayer;
import com.vallania.sdk.base.common.video.view.AdVideoView;
import com.vallania.sdk.base.common.video.view.PauseType;
import com.vallania.sdk.base.common.video.view.ChangeVideoSizeTask;
import com.vallania.sdk.base.common.video.view.FirstFrameListener;
import com.vallania.sdk.base.common.video.view.PrepareVideoTask;
import com.vallania.sdk.base.common.video.view.ProgressListener;
import com.vallania.sdk.base.common.video.view.VideoErrorListener;
import com.vallania.sdk.base.common.video.view.VideoStateChangeListener;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.VideoResponse;
import com.vallania.sdk.flow.components.video.template.hybrid.HybridAdPolicy;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;

import java.util.Map;

/**
 * 视频播放 API
 */
public class VideoPlayerApiProvider implements ApiProvider {

    /**
     * Sends methodName to the matching static handler. Each handler reports through resultCallback
     * on its own, so this method returns right after the call.
     */
    @Override
    public final void execute(String methodName,
                        Object params,
                        ApiParams apiParams,
                        ComponentContext adContext,
                        boolean async,
                        ApiResultCallback resultCallback) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoPlayerApiProvider execute: " + methodName);
            // A null methodName makes this String switch throw NullPointerException, which the
            // catch below turns into a String result.
            switch (methodName) {
                case "preparePlayer": {
                    preparePlayer(params, apiParams, adContext, resultCallback);
                    return;
                }
                case "start": {
                    start(adContext, resultCallback);
                    return;
                }
                case "release": {
                    release(adContext, resultCallback);
                    return;
                }
                case "pause": {
                    pause(adContext, apiParams, resultCallback);
                    return;
                }
                case "isPlaying": {
                    isPlaying(adContext, resultCallback);
                    return;
                }
                case "seekTo": {
                    seekTo(params, apiParams, adContext, resultCallback);
                    return;
                }
                case "updateMute": {
                    updateMute(params, apiParams, adContext, resultCallback);
                    return;
                }
                case "getCurrentPosition": {
                    getCurrentPosition2(adContext, resultCallback);
                    return;
                }
                case "getDuration": {
                    getDuration2(adContext, resultCallback);
                    return;
                }
                default: {
                    // An unknown name is reported as a plain String message, not as an exception
                    // object.
                    String a = "Unknown method: " + methodName;
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoPlayerApiProvider  " + a);
                    if (resultCallback != null) {
                        resultCallback.onResult(a);
                    }
                }
            }

        } catch (Exception e) {
            // On this path the callback gets a String, not the exception itself, unlike most
            // handler failures.
            String a = " execute failed: " + methodName + "  Exception = " + e;
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "VideoPlayerApiProvider execute failed: " + methodName, e);
            if (resultCallback != null) {
                resultCallback.onResult(a);
            }
        }

    }

    /**
     * @param sourceParams  playerParams
     * @param adContext     上下文，包含 adResponse
     */
    public static void preparePlayer(Object sourceParams, ApiParams params, ComponentContext adContext, ApiResultCallback resultCallback) {
        try {
            // Only the first validation failure is reported, as an IllegalArgumentException passed
            // to resultCallback. Nothing is thrown to the caller.
            Map<String, Object> playerParams = null;
            // sourceParams is used as-is only when it is a Map holding "containerView". Otherwise
            // the nested "playerParams" map inside ApiParams.params is used. That nested map must
            // itself hold a ViewGroup under "containerView", or the check further down fails.
            if (!(sourceParams instanceof Map<?, ?>) || !((Map<?, ?>) sourceParams).containsKey("containerView")) {
                if (params != null && params.params != null) {
                    Object nestedParams = params.params.get("playerParams");
                    if (nestedParams != null && nestedParams instanceof Map<?, ?>) {
                        playerParams = (Map<String, Object>) nestedParams;
                    }
                }
            } else {
                playerParams = (Map<String, Object>) sourceParams;
            }
            if (playerParams == null) {
                String message = "PreparePlayer, param is not a map";
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }
            if (adContext == null) {
                String message = "PreparePlayer, context is null";
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }
            // If "show_ad" holds anything other than an AdResponse, the cast throws
            // ClassCastException. The outer catch then passes that exception to the callback.
            AdResponse adResponse = (AdResponse) adContext.get("show_ad");
            if (adResponse == null) {
                String message = "PreparePlayer, adResponse is null";
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }

            // The AdVideoView is created with the SDK-wide Context from SdkContextHolder, not with
            // a context taken from the container view.
            Context contextTemp = SdkContextHolder.getInstance().getContext();
            if (contextTemp == null) {
                String message = "PreparePlayer, contextTemp is null";
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }

            String videoUrl = adResponse.getMediaFile();
            if (TextUtils.isEmpty(videoUrl)) {
                String message = "PreparePlayer, videoUrl is null or empty";
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }
            Object temp = playerParams.get("containerView");
            // The key is removed before its type is checked, so the caller's map loses
            // "containerView" even when this call then fails.
            playerParams.remove("containerView");
            if (temp == null || !(temp instanceof ViewGroup)) {
                String message = "PreparePlayer, video container is null or not ViewGroup";
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }
            Object progressListener = playerParams.get("progressListener");
            Object stateChangeListener = playerParams.get("stateChangeListener");
            Object errorListener = playerParams.get("errorListener");
            Object firstFrameListener = playerParams.get("firstFrameListener");
            Object isMuteTemp = playerParams.get("isMute");
            // Playback starts muted unless "isMute" is an explicit Boolean false. Values of any
            // other type are ignored.
            boolean isMute = true;
            if (isMuteTemp != null && (isMuteTemp instanceof Boolean)) {
                isMute = (boolean) isMuteTemp;
            }
            ViewGroup videoContainer = (ViewGroup) temp;
            AdVideoView adVideoView = new AdVideoView(contextTemp);
            // A non-Integer "surfaceType" value throws ClassCastException here, which the outer
            // catch reports to the callback.
            if (playerParams.containsKey("surfaceType")) {
                adVideoView.setSurfaceType((Integer) playerParams.get("surfaceType"));
            }
            // Only surface type 1 schedules a resize to the VideoResponse width and height, 100 ms
            // after posting. It is skipped when the response has no VideoResponse.
            if (adVideoView.getSurfaceType() == 1) {
                VideoResponse videoResponse = adResponse.getVideoResponse();
                if (null != videoResponse) {
                    int width = videoResponse.getWidth();
                    int height = videoResponse.getHeight();
                    adVideoView.postDelayed(new ChangeVideoSizeTask(adVideoView, width, height), 100);
                }
            }
            // player and displayView are read below only after initVideoView. If either is still
            // null, no prepare task is scheduled.
            adVideoView.initVideoView();
            adVideoView.loadBlurBackground(adResponse);
            // 准备视频在后台线程进行
            if (adVideoView.player != null && adVideoView.displayView != null) {
                try {
                    // Preparation runs on TaskExecutor, so this method returns before the video is
                    // ready. The catch handles only a failure to submit the task, reported through
                    // notifyError. Failures inside the task are not caught here.
                    TaskExecutor.execute(new PrepareVideoTask(adVideoView, videoUrl), "prepareVideo");
                } catch (Exception prepareError) {
                    adVideoView.notifyError(12, 1011, "VideoView Prepare Error", prepareError);
                }
            }
            // The mute flag is stored on the view and also applied at once as volume 0.0 or 1.0
            // when a player exists.
            adVideoView.muted = isMute;
            IVideoPlayer videoPlayer = adVideoView.player;
            if (videoPlayer != null) {
                videoPlayer.setVolume(isMute ? 0.0F : 1.0F);
            }
            // Each listener is attached only when its value has the matching interface type.
            // Values of any other type are silently skipped.
            if (progressListener != null && progressListener instanceof ProgressListener) {
                adVideoView.setProgressListener((ProgressListener) progressListener);
            }
            if (stateChangeListener != null && stateChangeListener instanceof VideoStateChangeListener) {
                adVideoView.setStateChangeListener((VideoStateChangeListener) stateChangeListener);
            }
            if (errorListener != null && errorListener instanceof VideoErrorListener) {
                adVideoView.setErrorListener((VideoErrorListener) errorListener);
            }
            if (firstFrameListener != null && firstFrameListener instanceof FirstFrameListener) {
                adVideoView.setFirstFrameListener((FirstFrameListener) firstFrameListener);
            }

            // Templates that are not hybrid start with PauseType.Other. Hybrid templates keep the
            // view's default.
            if(!HybridAdPolicy.isHybridTemplate(adResponse)) {
                adVideoView.setPauseType(PauseType.Other);
            }

            adVideoView.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            videoContainer.addView(adVideoView);
            // This entry is what getPlayerView reads. Without it, every later command reports
            // "adPlayerView is not a AdVideoView".
            adContext.put("temp_adPlayerView", adVideoView);

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoPlayerApiProvider create player : " + adVideoView);

            // TRUE means the view was built and attached, not that the video has finished
            // preparing in the background.
            Boolean flag = Boolean.TRUE;
            if (resultCallback != null) {
                resultCallback.onResult(flag);
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "VideoPlayerApiProvider createPlayer failed", e);
            if (resultCallback != null) {
                resultCallback.onResult(e);
            }
        }
    }

    /**
     * Starts or resumes playback through AdVideoView.resume. A missing view is reported as an
     * IllegalArgumentException carrying getPlayerView's message.
     */
    public static void start(ComponentContext adContext, ApiResultCallback resultCallback) {
        try {
            Object temp = getPlayerView(adContext);
            if (temp instanceof String) {
                String message = String.valueOf(temp);
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }

            AdVideoView adVideoView = (AdVideoView) temp;
            adVideoView.resume();

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoPlayerApiProvider Player started");
            Boolean flag = Boolean.TRUE;
            if (resultCallback != null) {
                resultCallback.onResult(flag);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "VideoPlayerApiProvider start failed", e);
            if (resultCallback != null) {
                resultCallback.onResult(e);
            }
        }
    }

    /**
     * Releases the stored view. It reports TRUE before removing the context entry, so the callback
     * still sees "temp_adPlayerView" set. A failure reports Boolean.FALSE, not the exception.
     */
    public static void release(ComponentContext adContext, ApiResultCallback resultCallback) {
        try {
            Object temp = getPlayerView(adContext);
            if (temp instanceof String) {
                String message = String.valueOf(temp);
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }

            AdVideoView adVideoView = (AdVideoView) temp;
            adVideoView.releaseVideoView();
            Boolean flag = Boolean.TRUE;
            if (resultCallback != null) {
                resultCallback.onResult(flag);
            }

            // The entry is removed only after a release that did not throw, so the lookup fails
            // for later commands.
            if (adContext != null){
                adContext.remove("temp_adPlayerView");
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoPlayerApiProvider Player , release");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "VideoPlayerApiProvider release failed", e);
            if (resultCallback != null) {
                resultCallback.onResult(Boolean.FALSE);
            }
        }
    }

    /**
     * Pauses playback. The pause type is taken from ApiParams.params under "pause_type" only when
     * that value is a PauseType instance, and otherwise defaults to PauseType.Normal.
     */
    public static void pause(ComponentContext adContext, ApiParams params, ApiResultCallback resultCallback) {
        try {
            PauseType pauseType = null;
            if (params != null && params.params != null && params.params.containsKey("pause_type")) {
                if (params.params.get("pause_type") instanceof PauseType) {
                    pauseType = (PauseType) params.params.get("pause_type");
                }
            }
            Object temp = getPlayerView(adContext);
            if (temp instanceof String) {
                String message = String.valueOf(temp);
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }

            if (temp instanceof AdVideoView) {
                AdVideoView adVideoView = (AdVideoView) temp;
                // Setting the pause type just before pause() lets each call override the value
                // preparePlayer set.
                adVideoView.setPauseType(pauseType == null ? PauseType.Normal : pauseType);
                adVideoView.pause();
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoPlayerApiProvider Player paused");
            Boolean flag = Boolean.TRUE;

            if (resultCallback != null) {
                resultCallback.onResult(flag);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "VideoPlayerApiProvider pause failed", e);
            if (resultCallback != null) {
                resultCallback.onResult(e);
            }
        }
    }

    /**
     * Reports the player's isPlaying as a Boolean. A view with no player reports false, and any
     * exception also reports Boolean.FALSE.
     */
    public static void isPlaying(ComponentContext adContext, ApiResultCallback resultCallback) {
        try {
            Object temp = getPlayerView(adContext);
            if (temp instanceof String) {
                String message = String.valueOf(temp);
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }

            AdVideoView adVideoView = (AdVideoView) temp;
            IVideoPlayer adVideoPlayer = adVideoView.player;
            boolean isPlaying = false;
            if (adVideoPlayer != null) {
                isPlaying = adVideoPlayer.isPlaying();
            }
            Boolean flag = isPlaying;
            if (resultCallback != null) {
                resultCallback.onResult(flag);
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoPlayerApiProvider Player , isPlaying = " + isPlaying);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "VideoPlayerApiProvider isPlaying failed", e);
            if (resultCallback != null) {
                resultCallback.onResult(Boolean.FALSE);
            }
        }
    }

    /**
     * Seeks to a fraction of the duration given by "videoPercent". The map is chosen by the same
     * containerView test as preparePlayer, but here the whole ApiParams.params map is used, not a
     * nested "playerParams".
     */
    public static void seekTo(Object sourceParams, ApiParams params, ComponentContext adContext, ApiResultCallback resultCallback) {
        try {
            Map<String, Object> paramsData = null;
            if (!(sourceParams instanceof Map<?, ?>) || !((Map<?, ?>) sourceParams).containsKey("containerView")) {
                if (params != null) {
                    paramsData = (Map<String, Object>) params.params;
                }
            } else {
                paramsData =  (Map<String, Object>)sourceParams;
            }
            if (paramsData == null) {
                String message = "seekTo, paramsData is null";
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }
            // Any Number is accepted as the fraction. Missing or non-numeric values are reported
            // as an IllegalArgumentException.
            Object seekToPosition = paramsData.get("videoPercent");
            if (seekToPosition != null && (seekToPosition instanceof Number)) {
                double videoPercent = ((Number) seekToPosition).doubleValue();

                Object temp = getPlayerView(adContext);
                if (temp instanceof String) {
                    String message = String.valueOf(temp);
                    IllegalArgumentException error = new IllegalArgumentException(message);
                    if (resultCallback != null) {
                        resultCallback.onResult(error);
                    }
                    return;
                }
                AdVideoView adVideoView = (AdVideoView) temp;

                IVideoPlayer adVideoPlayer = adVideoView.player;
                if (adVideoPlayer != null) {
                    // The product is truncated toward zero with no clamping. For example, a
                    // duration of 10001 and a videoPercent of 0.25 give 2500.25, so the seek is to
                    // 2500.
                    long videPosition = (long) ((adVideoPlayer.getDuration()) * videoPercent);
                    adVideoView.player.seekTo(videPosition);
                }
                // TRUE is reported even when there was no player and so no seek happened.
                if (resultCallback != null) {
                    resultCallback.onResult(Boolean.TRUE);
                }
            } else {
                String message = "seekToPosition, no seekToPosition in paramsData";
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "VideoPlayerApiProvider seekTo failed", e);
            if (resultCallback != null) {
                resultCallback.onResult(Boolean.FALSE);
            }
        }
    }

    /**
     * Applies "isMute" from the selected map to the stored view. The map is picked by the same
     * containerView test as seekTo.
     */
    public static void updateMute(Object sourceParams, ApiParams params, ComponentContext adContext, ApiResultCallback resultCallback) {
        try {
            Map<String, Object> paramsData = null;
            if (!(sourceParams instanceof Map<?, ?>) || !((Map<?, ?>) sourceParams).containsKey("containerView")) {
                if (params != null) {
                    paramsData = (Map<String, Object>) params.params;
                }
            } else {
                paramsData =  (Map<String, Object>)sourceParams;
            }
            if (paramsData == null) {
                String message = "seekTo, paramsData is null";
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }
            Object isMuteTemp = paramsData.get("isMute");
            if (isMuteTemp != null && (isMuteTemp instanceof Boolean)) {
                boolean isMute = (boolean) isMuteTemp;
                Object temp = getPlayerView(adContext);
                if (temp instanceof String) {
                    String message = String.valueOf(temp);
                    IllegalArgumentException error = new IllegalArgumentException(message);
                    if (resultCallback != null) {
                        resultCallback.onResult(error);
                    }
                    return;
                }

                AdVideoView adVideoView = (AdVideoView) temp;
                // As in preparePlayer, the flag is stored on the view and the volume is set to 0.0
                // or 1.0 when a player exists.
                adVideoView.muted = isMute;
                IVideoPlayer adVideoPlayer = adVideoView.player;
                if (adVideoPlayer != null) {
                    adVideoPlayer.setVolume(isMute ? 0.0F : 1.0F);
                }
                if (resultCallback != null) {
                    resultCallback.onResult(Boolean.TRUE);
                }
            } else {
                // A missing or non-Boolean "isMute" leaves the current mute state unchanged.
                String message = "updateVolume, no isMute in intermediateState";
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "VideoPlayerApiProvider setVolume failed", e);
            if (resultCallback != null) {
                resultCallback.onResult(Boolean.FALSE);
            }
        }
    }

    /**
     * Delivers the view's current position boxed as a Long. Any exception delivers 0L instead.
     */
    public static void getCurrentPosition2(ComponentContext adContext, ApiResultCallback resultCallback) {
        try {
            Object temp = getPlayerView(adContext);
            if (temp instanceof String) {
                String message = String.valueOf(temp);
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }

            AdVideoView adVideoView = (AdVideoView) temp;
            long currentPosition = adVideoView.getCurrentPosition();
            Long position = currentPosition;
            if (resultCallback != null) {
                resultCallback.onResult(position);
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoPlayerApiProvider Player , currentPosition = " + currentPosition);

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "VideoPlayerApiProvider getCurrentPosition failed", e);
            if (resultCallback != null) {
                resultCallback.onResult(0L);
            }
        }
    }

    /**
     * Delivers the view's duration boxed as a Long. The failure path delivers an autoboxed Integer
     * 0 rather than a Long.
     */
    public static void getDuration2(ComponentContext adContext, ApiResultCallback resultCallback) {
        try {
            Object temp = getPlayerView(adContext);
            if (temp instanceof String) {
                String message = String.valueOf(temp);
                IllegalArgumentException error = new IllegalArgumentException(message);
                if (resultCallback != null) {
                    resultCallback.onResult(error);
                }
                return;
            }

            AdVideoView adVideoView = (AdVideoView) temp;
            long duration = adVideoView.getDuration();
            Long position = duration;
            if (resultCallback != null) {
                resultCallback.onResult(position);
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "VideoPlayerApiProvider Player , currentPosition = " + duration);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "VideoPlayerApiProvider getDuration failed", e);
            if (resultCallback != null) {
                resultCallback.onResult(0);
            }
        }
    }

    /**
     * Returns the stored AdVideoView, or otherwise a String explaining why none is available. It
     * never returns null, so callers only need to test for String before casting.
     */
    public static Object getPlayerView(ComponentContext adContext) {
        try {
            if (adContext == null) {
                return "getPlayerView, context is null";
            }
            Object temp = adContext.get("temp_adPlayerView");
            if (temp instanceof AdVideoView) {
                return temp;
            }

            return "getPlayerView, adPlayerView is not a AdVideoView";
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [VideoPlayerApiProvider] getPlayerView Failed: " + e);
        }
        // This is reached only when reading the context throws, after the failure has been logged.
        return "getPlayerView default";
    }


}

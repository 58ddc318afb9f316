/*
 * Drives one ad through its configured phases. startPhase reads the phase's scene list, and
 * runScene starts one scene at a time. Each scene's SceneCallback starts the next applicable scene
 * when it completes; reaching the end of the list reports to the controller through onPhaseEnd,
 * while any scene error stops the phase through onPhaseError. Components share state through the
 * inherited context map, which also drives scene filtering and the outcome handed to the
 * controller. Component events reach dispatch, and intermediate states are routed to api calls.
 */
package com.vallania.sdk.flow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.vallania.sdk.base.common.BaseAdController;
import com.vallania.sdk.base.common.LifecycleReceiverHolder;
import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.SdkContextHolder;
import com.vallania.sdk.base.common.VideoMuteSettings;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.api.ApiCallConfig;
import com.vallania.sdk.flow.api.ApiRegistry;
import com.vallania.sdk.flow.components.AdActivity;
import com.vallania.sdk.flow.components.AdActivityLifecycleReceiver;
import com.vallania.sdk.flow.components.AdActivityRegistry;
import com.vallania.sdk.flow.components.AdRequestComponent;
import com.vallania.sdk.flow.components.AdResponseVerifyComponent;
import com.vallania.sdk.flow.components.AssetDownloadComponent;
import com.vallania.sdk.flow.components.BannerVideoComponent;
import com.vallania.sdk.flow.components.BannerViewComponent;
import com.vallania.sdk.flow.components.EndCard1DisplayComponent;
import com.vallania.sdk.flow.components.EndCard2DisplayComponent;
import com.vallania.sdk.flow.components.IComponent;
import com.vallania.sdk.flow.components.LoadAdComponent;
import com.vallania.sdk.flow.components.NativeImageComponent;
import com.vallania.sdk.flow.components.NativeVideoComponent;
import com.vallania.sdk.flow.components.PostVideoRouterComponent;
import com.vallania.sdk.flow.components.SceneComponent;
import com.vallania.sdk.flow.components.VastCompanionComponent;
import com.vallania.sdk.flow.components.TemplateBannerComponent;
import com.vallania.sdk.flow.components.TemplatePlayComponent;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.executor.ComponentExecutor;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.flow.model.IntermediateResultCallback;
import com.vallania.sdk.mobileads.adflow.AdFlowUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One ad's flow: runs the scenes that the flow config lists for a phase ("loadAd", then "show"),
 * in order, each by the component that carries its {@link SceneComponent} id, and hands the
 * controller the outcome and the events the components raise. A scene marked "activity" runs in
 * the full-screen AdActivity: the flow starts it and puts it in the context as "activity", with the
 * identifier of its lifecycle broadcasts as "broadcast_id"; once that activity is destroyed the
 * ad is closed.
 */
public final class AdFlow extends ComponentState {

    /** The components a scene id can name. */
    static final Class<?>[] COMPONENTS = {
            LoadAdComponent.class, AdRequestComponent.class, AdResponseVerifyComponent.class,
            AssetDownloadComponent.class,
            NativeImageComponent.class, NativeVideoComponent.class,
            BannerViewComponent.class, BannerVideoComponent.class, TemplateBannerComponent.class,
            PostVideoRouterComponent.class, VastCompanionComponent.class,
            EndCard1DisplayComponent.class, EndCard2DisplayComponent.class,
            TemplatePlayComponent.class,
    };

    /**
     * One executor, shared by all flows, that run uses to start components on a background thread
     * or the main thread.
     */
    static final ComponentExecutor EXECUTOR = new ComponentExecutor();
    /**
     * Seeded with the current time and incremented once per opened activity, so each AdActivity
     * launch in the process gets its own broadcast id.
     */
    static final AtomicLong BROADCAST_IDS = new AtomicLong(System.currentTimeMillis());

    public int mode;
    public BaseAdController controller;
    public AdFlowUnit adFlowConfig;
    /**
     * volatile because it can be set on one thread and checked by callbacks on another; onPhaseEnd
     * and onPhaseError ignore any callback whose phase no longer matches.
     */
    public volatile String phase;
    public LifecycleReceiverHolder activityReceiver;

    public void start() {
        // Only the load phase starts here; the show phase begins when a component dispatches
        // "show".
        startPhase("loadAd");
    }

    public void startPhase(String phaseName) {
        phase = phaseName;
        if ("show".equals(phaseName)) {
            // the flow's result is its videos' mute mode: 1 plays with sound, else muted
            result = Boolean.TRUE.equals(VideoMuteSettings.globalMuted) ? 0 : 1;
        }
        // Set again at each phase so that scenes of either phase can read the ad model from the
        // context.
        if (adFlowConfig != null) {
            context.put("default_ad_model", adFlowConfig);
        }
        JSONObject phaseConfig = AdFlowConfig.getInstance().getSceneConfig(phaseName);
        // A missing phase config or scene list runs an empty array, so runScene ends the phase at
        // once and the controller hears completion without any scene having run.
        JSONArray scenes = phaseConfig == null ? null : phaseConfig.optJSONArray("subScenes");
        runScene(phaseName, scenes == null ? new JSONArray() : scenes, 0);
    }

    /** Runs the scenes from index on, skipping those whose "adTypes" leave out this ad's type. */
    void runScene(String phaseName, JSONArray scenes, int index) {
        // For example, take scenes [A with adTypes ["x"], B] and an ad of type "y": A is skipped
        // and B runs with index 1. B's completion calls runScene from 2, which finds nothing and
        // ends the phase.
        for (int i = index; i < scenes.length(); i++) {
            JSONObject scene = scenes.optJSONObject(i);
            if (scene != null && appliesTo(scene)) {
                run(scene, new SceneCallback(phaseName, scenes, i, scene));
                // Returning here keeps one scene running at a time; the next scene starts only
                // from this scene's callback.
                return;
            }
        }
        onPhaseEnd(phaseName);
    }

    boolean appliesTo(JSONObject scene) {
        JSONArray adTypes = scene.optJSONArray("adTypes");
        if (adTypes == null) {
            return true;
        }
        // The ad being shown takes precedence over the loaded response. If neither is an
        // AdResponse, adType is null, and since optString never yields null, any scene that lists
        // adTypes is then skipped.
        Object ad = context.get("show_ad") != null ? context.get("show_ad") : context.get("adResponse");
        String adType = ad instanceof AdResponse ? ((AdResponse) ad).getAdType() : null;
        for (int i = 0; i < adTypes.length(); i++) {
            if (TextUtils.equals(adTypes.optString(i), adType)) {
                return true;
            }
        }
        return false;
    }

    void run(JSONObject scene, IComponent.ComponentCallback callback) {
        // The scene is deferred until AdActivity is created; when it runs again, it finds the
        // activity in the context and gets past this check.
        if (scene.optBoolean("activity") && !(context.get("activity") instanceof AdActivity)) {
            openActivity(() -> run(scene, callback));
            return;
        }
        String sceneId = scene.optString("sceneId");
        for (Class<?> type : COMPONENTS) {
            SceneComponent annotation = type.getAnnotation(SceneComponent.class);
            if (annotation == null || !annotation.value().equals(sceneId)) {
                continue;
            }
            IComponent component;
            try {
                // Each run builds a new instance through the no-argument constructor; any failure
                // there is reported as error 20106 through the callback, which fails the phase.
                component = (IComponent) type.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                callback.onError(ComponentError.createCustomInternalMsg(20106, "cannot create scene " + sceneId + " " + e));
                return;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdFlow] run scene " + sceneId);
            if (annotation.threadMode() == SceneComponent.ThreadMode.BACKGROUND) {
                EXECUTOR.executeOnBackground(component, context, callback, scene);
            } else {
                EXECUTOR.executeOnMainThread(component, context, callback, scene);
            }
            return;
        }
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdFlow] no component for scene " + sceneId);
        // A scene id that no component carries counts as done, so the phase moves on instead of
        // stalling.
        callback.onComplete();
    }

    /** Starts AdActivity and runs the scene once it is created; its end ends the show. */
    void openActivity(Runnable scene) {
        Context app = SdkContextHolder.getInstance().getContext();
        long broadcastId = BROADCAST_IDS.incrementAndGet();
        AdActivityLifecycleReceiver receiver = new AdActivityLifecycleReceiver(broadcastId, new AdActivityLifecycleReceiver.Listener() {
            @Override
            public void onCreated() {
                // If the registry holds no activity for this id, the scene is not run and the flow
                // gets no callback from it.
                AdActivity activity = AdActivityRegistry.activitiesById.get(broadcastId);
                if (activity != null) {
                    context.put("activity", activity);
                    context.put("broadcast_id", broadcastId);
                    scene.run();
                }
            }

            @Override
            public void onDestroyed() {
                LifecycleReceiverHolder holder = activityReceiver;
                // The registered flag makes the unregister happen only once; dead marks the holder
                // as finished.
                if (holder != null && holder.registered) {
                    app.unregisterReceiver(holder.receiver);
                    holder.registered = false;
                    holder.dead = true;
                }
                // Removing the activity means a later activity scene opens a new one; the two
                // events then go through dispatch like any component event.
                context.remove("activity");
                dispatch("onAdDestroy", null);
                dispatch("onAdClose", null);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onResumed() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onStopped() {
            }
        });
        LifecycleReceiverHolder holder = new LifecycleReceiverHolder(receiver.getIntentFilter(), receiver);
        // From API 33 a runtime receiver can be registered as not exported, which keeps these
        // lifecycle broadcasts within the app.
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, holder.filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, holder.filter);
        }
        holder.registered = true;
        activityReceiver = holder;
        // The receiver is registered before this start so that the creation broadcast cannot be
        // missed. NEW_TASK is needed because an application context, not an activity, starts the
        // activity.
        app.startActivity(new Intent(app, AdActivity.class)
                .putExtra("broadcastIdentifier", broadcastId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void onPhaseEnd(String phaseName) {
        // Drops the end of a phase that is no longer current, such as a load scene finishing after
        // "show" has begun, and does nothing without a controller.
        if (controller == null || !TextUtils.equals(phase, phaseName)) {
            return;
        }
        if ("loadAd".equals(phaseName)) {
            // The loaded response is recorded as the current ad, with source "network", before the
            // controller is told that the load completed.
            Object ad = context.get("adResponse");
            if (ad instanceof AdResponse) {
                context.put("current_ad", ad);
                context.put("current_used_ad_id", ((AdResponse) ad).getId());
                context.put("current_used_ad_source", "network");
            }
            controller.onAdComplete(context);
        } else {
            controller.onShowPhaseEnd(context);
        }
    }

    void onPhaseError(String phaseName, ComponentError error) {
        if (controller == null || !TextUtils.equals(phase, phaseName)) {
            return;
        }
        if ("loadAd".equals(phaseName)) {
            // A failed load marks the campaign finished and closes the session before the failure
            // is reported; a show error is reported and then ends the show phase.
            context.put("load_campaign_status", "finish");
            controller.finishSession(context);
            controller.onLoadFailed(context, error);
        } else {
            controller.onError(context, error);
            controller.onShowPhaseEnd(context);
        }
    }

    /**
     * An event from a component: a controller callback by its name, "show", a scene of the flow
     * config by its id, or else an api call that the running scene's "events" config names.
     */
    @Override
    public void dispatch(String event, Object data) {
        try {
            // Order matters: "show" always starts the show phase, then the controller may claim
            // the event, and then a scene config of that name runs. Only an event that nothing
            // claims or names is just logged.
            if ("show".equals(event)) {
                startPhase("show");
                return;
            }
            if (controller != null && controller.onFlowEvent(event, data, context)) {
                return;
            }
            JSONObject scene = AdFlowConfig.getInstance().getSceneConfig(event);
            if (scene != null) {
                // A dispatched scene gets no scene list, so its completion does not advance any
                // phase, while its error still goes to the current phase.
                run(scene, new SceneCallback(phase, null, 0, scene));
                return;
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdFlow] event without a route: " + event);
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, LogMessages.concat("    >> [AdFlow] dispatch failed: ", e));
        }
    }

    /**
     * Calls the api that the scene's "events" config names for the event, or each api of the list
     * it names; the event's result callback hears each result with its api.
     */
    void route(JSONObject scene, ApiParams params) {
        JSONObject events = scene.optJSONObject("events");
        // A missing "events" object, a null params or an event name with no entry means no api
        // call is made.
        Object target = events == null || params == null ? null : events.opt(params.name);
        if (target == null) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [AdFlow] no api for event " + (params == null ? null : params.name));
            return;
        }
        // The entry may be one api name or an array of them. For example, {"click": ["a", "b"]}
        // with an event named click calls a and then b, and the result callback hears ("a",
        // result) and ("b", result).
        JSONArray apis = target instanceof JSONArray ? (JSONArray) target : new JSONArray().put(target);
        for (int i = 0; i < apis.length(); i++) {
            String api = apis.optString(i);
            ApiCallConfig call = new ApiCallConfig(api, true);
            call.params = params.params;
            call.apiParams = params;
            IntermediateResultCallback callback = params.resultCallback;
            ApiRegistry.INSTANCE.call(call, context, callback == null ? null : result -> callback.onResult(api, result));
        }
    }

    /** Moves the phase on when a scene completes; a scene run by dispatch ends with itself. */
    final class SceneCallback implements IComponent.ComponentCallback {
        final String phaseName;
        final JSONArray scenes;
        final int index;
        final JSONObject scene;

        SceneCallback(String phaseName, JSONArray scenes, int index, JSONObject scene) {
            this.phaseName = phaseName;
            this.scenes = scenes;
            this.index = index;
            this.scene = scene;
        }

        @Override
        public void onComplete() {
            // scenes is null for a scene started by dispatch, which ends the chain here.
            if (scenes != null) {
                runScene(phaseName, scenes, index + 1);
            }
        }

        @Override
        public void onIntermediateState(ApiParams params) {
            route(scene, params);
        }

        @Override
        public void onError(ComponentError error) {
            // Uses the phase captured at creation, so an error from a scene of an earlier phase is
            // dropped by onPhaseError's phase check.
            onPhaseError(phaseName, error);
        }
    }
}

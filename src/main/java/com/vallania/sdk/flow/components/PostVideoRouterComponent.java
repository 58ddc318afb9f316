/*
 * Picks the screen shown after an ad's video ends and reaches it by dispatching a scene name to
 * the context's ComponentState, or by closing the ad activity. execute stores the context and the
 * "show_ad" AdResponse in fields, and the later callbacks read them from there. If the response
 * has an ec list, the list is resolved into an EndCardChain and the chain's current item decides
 * the route. Otherwise, if a companion exists, a web view is requested through an intermediate
 * state, and its readiness picks between the web companion and routeImageUrl. routeImageUrl checks
 * the file cache on a background task and hands each dispatch back through
 * AdTaskExecutor.callbackExecutor.
 */
package com.vallania.sdk.flow.components;

import android.text.TextUtils;

import com.vallania.sdk.base.common.LogMessages;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.executor.AdTaskExecutor;
import com.vallania.sdk.base.common.executor.TaskExecutor;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.StringUtils;
import com.vallania.sdk.base.common.view.AdViewHost;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.bean.AdItem;
import com.vallania.sdk.base.network.bean.AdJsonBody;
import com.vallania.sdk.base.network.bean.Companion;
import com.vallania.sdk.base.network.bean.EcTemplate;
import com.vallania.sdk.flow.ComponentState;
import com.vallania.sdk.flow.components.endcard.EndCardChain;
import com.vallania.sdk.flow.components.endcard.EndCardChainBuilder;
import com.vallania.sdk.flow.components.endcard.template.EndCardTemplateHelper;
import com.vallania.sdk.flow.components.endcard.template.SupportedTemplateIds;
import com.vallania.sdk.flow.components.endcard.template.TemplateLayer;
import com.vallania.sdk.flow.components.helper.ActivityFinishHelper;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.executor.MainThreadCallback;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackHelper;

import org.json.JSONObject;

/**
 * Renders nothing itself: its outcomes are scene names such as "vast_companion",
 * "endcard1_display" and "endcard2_display", or closing the ad activity.
 */
@SceneComponent("post_video_router")
public class PostVideoRouterComponent extends BaseComponent {

    /**
     * Set in execute only after its null check. Callbacks and background tasks dispatch through
     * this field rather than through their own context parameter.
     */
    public ComponentContext componentContext;
    /**
     * Read from the "show_ad" key in execute. routeImageUrl returns without routing while this is
     * null, so execute must run before any of the routing methods.
     */
    public AdResponse adResponse;

    /**
     * Null context is tolerated: activityObj becomes null and the helper is used. The helper is
     * also used when the stored object is not an AdActivity or is already finishing.
     */
    public static void closeAd(final ComponentContext context) {
        try {
            Object activityObj = (context != null) ? context.get("activity") : null;
            if (activityObj instanceof AdActivity) {
                AdActivity adActivity = (AdActivity) activityObj;
                // An activity that is already finishing is not finished a second time here;
                // control falls through to the helper instead.
                if (!adActivity.isFinishing()) {
                    adActivity.finish();
                    return;
                }
            }
            ActivityFinishHelper.finishAdActivity();
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat("[PostVideoRouterComponent] closeAd failed: ", th));
            ActivityFinishHelper.finishAdActivity();
        }
    }

    @Override
    public final void execute(final ComponentContext componentContext, final MainThreadCallback callback, JSONObject config) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [PostVideoRouterComponent] start (Router)");
            // config is stored before any check, so it is kept even when execute fails early.
            this.config = config;

            // Reported with code 40008; the context passed to onComponentResult is the null value
            // itself.
            if (componentContext == null) {
                onComponentResult(callback, false, ComponentError.createCustomInternalMsg(40008, "ComponentContext is null"), componentContext);
                return;
            }

            this.componentContext = componentContext;

            // A value of the wrong type throws ClassCastException, which the catch below turns
            // into error 30102.
            this.adResponse = (AdResponse) componentContext.get("show_ad");
            if (adResponse == null) {
                onComponentResult(callback, false, ComponentError.createCustomInternalMsg(30106, "AdResponse is null"), componentContext);
                return;
            }

            // An ec list takes precedence over the companion and image paths. Success is then
            // reported from routeEcListChain once the chain is resolved, not from this method.
            if (adResponse.hasEcList()) {
                routeByEcList(componentContext, callback, config);
                return;
            }

            final Companion companion = (adResponse != null && adResponse.getVideoResponse() != null) ? adResponse.getVideoResponse().getCompanion() : null;

            // The web view is requested through an intermediate state named "get_web_view"
            // carrying config. Routing waits for onWebViewResult, which runs when the host
            // answers.
            if (companion != null) {
                ApiParams params = new ApiParams();
                params.name = "get_web_view";
                params.params.put("config", config);
                params.resultCallback = (data, result) -> {
                    onWebViewResult(componentContext, companion, callback, config, data, result);
                };
                callback.onIntermediateState(params);
            } else {
                routeImageUrl();
            }
            // Success is reported straight away, before the web view answers and before the
            // background checks in routeImageUrl finish; the scene dispatch comes later.
            onComponentResult(callback, true, null, componentContext);

        } catch (Throwable e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    "Failed to route endcard", e);
            // Any web view requested before the failure is released before the error is reported.
            destroyWebView(callback, config);
            onComponentResult(callback, false, ComponentError.createCustomInternalMsg(30102, "Failed to route endcard " + e.getMessage()), componentContext);
        }
    }

    /**
     * A ready host (isImpressionReady) routes to the web companion. Any other outcome ends in
     * routeImageUrl: an unready host is first tracked as a timeout when not finished, then
     * destroyed. A result that is not an AdViewHost skips the destroy and goes straight to
     * routeImageUrl.
     */
    public final void onWebViewResult(ComponentContext componentContext, Companion companion, IComponent.ComponentCallback callback, JSONObject config, String data, Object result) {
        try {
            if (result instanceof AdViewHost) {
                AdViewHost host = (AdViewHost) result;

                if (host.isImpressionReady()) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [PostVideoRouterComponent] Routing to VastCompanionComponent (WebView)");

                    if (componentContext != null) {
                        // companion_type 1 marks a web view companion; the static resource paths
                        // store 2 instead.
                        componentContext.put("companion_type", 1);
                        ComponentState dispatcher = componentContext.componentState;
                        if (dispatcher != null) {
                            dispatcher.dispatch("vast_companion", null);
                        }
                    }
                    return;
                }

                // A host that is neither impression-ready nor finished is still loading, and this
                // is recorded as "time out". The start time comes from "web_view_load_start_time"
                // cast to Long.
                if (!host.isFinished()) {
                    TrackHelper.trackEndcardLoadFailed(companion, "time out", (Long) componentContext.get("web_view_load_start_time"), this.componentContext);
                }

                // Only reached for an AdViewHost that was not ready; the web view is released
                // before falling back to native routing.
                destroyWebView(callback, config);
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [PostVideoRouterComponent] Routing to EndCard1DisplayComponent (Native View)");
            // Reached both after an unready host and when result is not an AdViewHost at all.
            routeImageUrl();
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat("[PostVideoRouterComponent] resultCallback failed :", e));
        }
    }

    public final void routeByEcList(ComponentContext schedule, MainThreadCallback callback, JSONObject config) {
        try {
            // A null list is thrown on purpose so it takes the same fallback as any resolve
            // failure.
            if (adResponse.getEcList() == null) throw new RuntimeException("ec list is null");

            int ort = adResponse.getOrt();
            // The chain is built from the ec list, the response and its orientation; routing
            // continues in the callback with the resolved chain.
            EndCardChainBuilder.resolveChain(adResponse.getEcList(), adResponse, ort, chain -> {
                routeEcListChain(schedule, callback, config, chain);
            });
        } catch (Throwable e) {
            // fallback：走旧 imageUrl 逻辑，不阻断
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat("[PostVideoRouterComponent] routeByEcList failed, fallback to imageUrlRouter: ", e));
            // On failure, only routeImageUrl runs here, with no call to onComponentResult.
            routeImageUrl();
        }
    }

    /**
     * Stores the chain before routing so the context holds it under "ec_list_chain". An empty
     * chain or a null current item closes the ad and still reports success. A "vast_companion"
     * item goes through the readiness check; any other scene name is dispatched as given.
     */
    public final void routeEcListChain(ComponentContext schedule, IComponent.ComponentCallback callback,
                                  JSONObject config, EndCardChain chain) {

        // Stored before the empty check, so an empty chain is stored as well.
        schedule.put("ec_list_chain", chain);

        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                "    >> [PostVideoRouterComponent] ec_list mode, chain=" + chain);

        if (chain.items.isEmpty()) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                    "    >> [PostVideoRouterComponent] ec_list chain empty, close ad");
            closeAd(schedule);
            onComponentResult(callback, true, null, schedule);
            return;
        }

        AdItem item = chain.getCurrent();
        if (item == null) {
            closeAd(schedule);
            onComponentResult(callback, true, null, schedule);
            return;
        }

        // Only the companion scene needs a readiness check; other scenes are dispatched without
        // one.
        if ("vast_companion".equals(item.scene)) {
            routeCompanionFirstByReadiness(schedule, callback, config, chain);
        } else {
            String target = item.scene;
            // The dispatch is posted to callbackExecutor and uses this.componentContext, not
            // schedule.
            AdTaskExecutor.callbackExecutor.execute(() -> {
                if (this.componentContext != null) {
                    ComponentState es = this.componentContext.componentState;
                    if (es != null) es.dispatch(target, null);
                }
            });
        }

        // Success is reported for both branches, whatever the companion check later decides.
        onComponentResult(callback, true, null, schedule);
    }

    /**
     * With no companion, the chain moves on to its next item. With one, a web view is requested
     * and onCompanionReady decides the route. If setting this up throws, the chain also moves on.
     */
    public final void routeCompanionFirstByReadiness(ComponentContext context, IComponent.ComponentCallback callback,
                                                JSONObject config, EndCardChain chain) {
        try {
            Companion companion = (adResponse != null && adResponse.getVideoResponse() != null)
                    ? adResponse.getVideoResponse().getCompanion() : null;

            // 没有 companion：直接按 chain 推下一个
            if (companion == null) {
                AdTaskExecutor.callbackExecutor.execute(() -> advanceChainAndRoute(context, chain));
                return;
            }

            // 请求 WebView，就绪后再决定路由
            ApiParams waitWebParams = new ApiParams();
            waitWebParams.name = "get_web_view";
            waitWebParams.params.put("config", config);
            waitWebParams.resultCallback = (data, result) -> onCompanionReady(context, companion, callback, config, chain, data, result);
            callback.onIntermediateState(waitWebParams);

        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat("[PostVideoRouterComponent] routeCompanionFirstByReadiness failed: ", th));
            AdTaskExecutor.callbackExecutor.execute(() -> advanceChainAndRoute(context, chain));
        }
    }

    /**
     * A blank static resource moves the chain on. Otherwise a background task checks the file
     * cache. A cached file routes to "vast_companion" with companion_type 2; a miss or an error
     * moves to the next chain item. Follow-up work is posted to callbackExecutor.
     */
    public final void tryStaticCompanionOrAdvance(final ComponentContext schedule,
                                             final EndCardChain chain,
                                             final Companion companion) {
        try {
            final String staticPath = companion.getStaticResource();
            // Both checks must pass, so null, empty and blank paths all count as missing.
            if (TextUtils.isEmpty(staticPath) || StringUtils.isBlank(staticPath)) {
                AdTaskExecutor.callbackExecutor.execute(() -> advanceChainAndRoute(schedule, chain));
                return;
            }

            // The cache lookup runs on a TaskExecutor task named "PostVideoRouterEcCompanion", not
            // on the calling thread.
            TaskExecutor.execute(() -> {
                try {
                    if (FileCache.isCached(staticPath)) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [PostVideoRouterComponent] ec_list companion StaticResource cached, type=2");

                        if (this.componentContext != null) {
                            // Written before the dispatch is posted, so the companion type is
                            // already set when "vast_companion" runs.
                            this.componentContext.put("companion_type", 2);
                        }
                        AdTaskExecutor.callbackExecutor.execute(() -> {
                            if (this.componentContext != null) {
                                ComponentState es = this.componentContext.componentState;
                                if (es != null) es.dispatch("vast_companion", null);
                            }
                        });
                    } else {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                "    >> [PostVideoRouterComponent] ec_list companion not displayable, skip");
                        AdTaskExecutor.callbackExecutor.execute(() -> advanceChainAndRoute(schedule, chain));
                    }
                } catch (Throwable th) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                            LogMessages.concat("[PostVideoRouterComponent] tryStaticCompanion bg failed: ", th));
                    AdTaskExecutor.callbackExecutor.execute(() -> advanceChainAndRoute(schedule, chain));
                }
            }, "PostVideoRouterEcCompanion");

        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat("[PostVideoRouterComponent] tryStaticCompanionOrAdvance failed: ", th));
            AdTaskExecutor.callbackExecutor.execute(() -> advanceChainAndRoute(schedule, chain));
        }
    }

    /**
     * A ready web view routes to the companion as type 1. Otherwise the web view is destroyed and
     * the static resource is tried next, also when result is not an AdViewHost.
     */
    public final void onCompanionReady(ComponentContext context, Companion companion,
                                  IComponent.ComponentCallback callback, JSONObject config,
                                  EndCardChain chain, String data, Object result) {
        try {
            if (result instanceof AdViewHost) {
                AdViewHost host = (AdViewHost) result;

                if (host.isImpressionReady()) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                            "    >> [PostVideoRouterComponent] ec_list companion WebView ready, type=1");

                    if (context != null) context.put("companion_type", 1);
                    AdTaskExecutor.callbackExecutor.execute(() -> {
                        if (this.componentContext != null) {
                            ComponentState es = this.componentContext.componentState;
                            if (es != null) es.dispatch("vast_companion", null);
                        }
                    });
                    return;
                }
                // Timeout tracking is wrapped on its own so that a tracking failure, such as a
                // missing start time, still lets the static fallback run.
                if (!host.isFinished()) {
                    try {
                        TrackHelper.trackEndcardLoadFailed(companion, "time out",
                                (Long) context.get("web_view_load_start_time"),
                                this.componentContext);
                    } catch (Exception ignored) {}
                }
            }
            // The web view is released before the static resource is checked.
            destroyWebView(callback, config);

            tryStaticCompanionOrAdvance(context, chain, companion);
        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat("[PostVideoRouterComponent] companion readiness callback failed: ", th));
            AdTaskExecutor.callbackExecutor.execute(() -> advanceChainAndRoute(context, chain));
        }
    }

    /**
     * Moves currentIndex forward in place on the shared chain, then dispatches the new item's
     * scene. If no later item exists, the ad closes. Example: with 3 items, index 1 becomes 2 and
     * items[2].scene is dispatched; at index 2 nothing follows, so the ad closes.
     */
    public final void advanceChainAndRoute(ComponentContext schedule, EndCardChain chain) {
        try {
            if (chain == null) {
                // Without a chain, the plain image routing is used instead.
                routeImageUrl();
                return;
            }

            // 仅当还有下一个 endcard 时才推进下标
            AdItem next = null;
            // The size - 1 bound keeps the index from passing the last item. An empty list never
            // advances.
            if (!chain.items.isEmpty() && chain.currentIndex < chain.items.size() - 1) {
                chain.currentIndex++;
                next = chain.getCurrent();
            }

            // Also reached if getCurrent returns null after advancing.
            if (next == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        "    >> [PostVideoRouterComponent] no endcard after companion, close ad");
                closeAd(schedule);
                return;
            }

            if (this.componentContext != null) {
                String target = next.scene;
                ComponentState es = this.componentContext.componentState;
                if (es != null) es.dispatch(target, null);
            }

        } catch (Throwable th) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat("[PostVideoRouterComponent] advanceChainAndRoute failed: ", th));
            routeImageUrl();
        }
    }

    /**
     * Asks the host, through the "destroy_web_view" intermediate state, to release the web view
     * tied to config. Does nothing when callback or config is null, and errors are only logged.
     */
    public static void destroyWebView(IComponent.ComponentCallback callback, JSONObject config) {
        if (callback != null && config != null) {
            try {
                ApiParams closeWebViewParams = new ApiParams();
                closeWebViewParams.name = "destroy_web_view";
                closeWebViewParams.params.put("config", config);
                callback.onIntermediateState(closeWebViewParams);
            } catch (Throwable th) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                        LogMessages.concat("[PostVideoRouterComponent] destroyWebView failed :", th));
            }
        }
    }

    /**
     * Tries the routes in this order: a cached companion static resource ("vast_companion", type
     * 2), then a supported template ("endcard1_display" when it can show), then a cached image URL
     * ("endcard1_display"), and finally "endcard2_display". When none of the three sources exists
     * at all, endcard2 is dispatched at once, with no background task.
     */
    public final void routeImageUrl() {
        try {
            // Returns without any dispatch until execute has stored both fields.
            if (this.componentContext == null || adResponse == null) return;

            Companion companion = (adResponse != null && adResponse.getVideoResponse() != null)
                    ? adResponse.getVideoResponse().getCompanion() : null;

            // A null static resource becomes "" so the checks below only need to handle strings.
            final String staticPath = (companion != null && companion.getStaticResource() != null)
                    ? companion.getStaticResource() : "";

            AdJsonBody jsonBody = adResponse.getJsonBody();
            final String imageUrl = (jsonBody != null && !TextUtils.isEmpty(jsonBody.getImageUrl()))
                    ? jsonBody.getImageUrl() : "";

            final boolean hasStaticPath = !TextUtils.isEmpty(staticPath) && !StringUtils.isBlank(staticPath);
            final boolean hasImageUrl = !TextUtils.isEmpty(imageUrl) && !StringUtils.isBlank(imageUrl);
            // Template display needs template data and an endcard1 id that is in
            // SupportedTemplateIds or is a hybrid template. Example: template data is present but
            // the id is in neither, so hasValidEndCard1Id is false.
            boolean templateShowEnabled = adResponse.getTemplateData() != null;
            if (templateShowEnabled) {
                int endcard1Id = adResponse.getEndcard1Id();
                templateShowEnabled = SupportedTemplateIds.templateIds.contains(endcard1Id) || EcTemplate.isHybridTemplate(endcard1Id);
            }
            final boolean hasValidEndCard1Id = templateShowEnabled;

            // This dispatch runs on the current thread, unlike the posted dispatches below.
            if (!hasStaticPath && !hasValidEndCard1Id && !hasImageUrl) {
                ComponentState t = this.componentContext.componentState;
                if (t != null) t.dispatch("endcard2_display", null);
                return;
            }

            // FileCache lookups run on a TaskExecutor task; each result is posted back through
            // callbackExecutor.
            TaskExecutor.execute(() -> {
                // A static path that is not cached falls through to the template and image checks.
                if (hasStaticPath && FileCache.isCached(staticPath)) {
                    if (this.componentContext != null) {
                        this.componentContext.put("companion_type", 2);
                    }
                    AdTaskExecutor.callbackExecutor.execute(() -> {
                        if (this.componentContext != null) {
                            ComponentState t = this.componentContext.componentState;
                            if (t != null) t.dispatch("vast_companion", null);
                        }
                    });
                } else if (hasValidEndCard1Id) {
                    int endcard1Id = adResponse.getEndcard1Id();
                    int ort = adResponse.getOrt();
                    TemplateLayer endCardLayer = EndCardTemplateHelper.createTemplate(endcard1Id, ort);
                    // A null template layer counts as showable; only a layer that exists and
                    // rejects the response blocks endcard1 here.
                    boolean canShowEndCard1 = endCardLayer == null || endCardLayer.canShow(
                            adResponse);

                    if (canShowEndCard1) {
                        AdTaskExecutor.callbackExecutor.execute(() -> {
                            if (this.componentContext != null) {
                                ComponentState t = this.componentContext.componentState;
                                if (t != null) t.dispatch("endcard1_display", null);
                            }
                        });
                    } else if (hasImageUrl && FileCache.isCached(imageUrl)) {
                        AdTaskExecutor.callbackExecutor.execute(() -> {
                            if (this.componentContext != null) {
                                ComponentState t = this.componentContext.componentState;
                                if (t != null) t.dispatch("endcard1_display", null);
                            }
                        });
                    } else {
                        AdTaskExecutor.callbackExecutor.execute(() -> {
                            if (this.componentContext != null) {
                                ComponentState t = this.componentContext.componentState;
                                if (t != null) t.dispatch("endcard2_display", null);
                            }
                        });
                    }

                } else if (hasImageUrl && FileCache.isCached(imageUrl)) {
                    AdTaskExecutor.callbackExecutor.execute(() -> {
                        if (this.componentContext != null) {
                            ComponentState t = this.componentContext.componentState;
                            if (t != null) t.dispatch("endcard1_display", null);
                        }
                    });
                } else {
                    // 兜底
                    AdTaskExecutor.callbackExecutor.execute(() -> {
                        if (this.componentContext != null) {
                            ComponentState t = this.componentContext.componentState;
                            if (t != null) t.dispatch("endcard2_display", null);
                        }
                    });
                }
            }, "PostVideoRouterComponent");

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE,
                    LogMessages.concat("[PostVideoRouterComponent] imageUrlRouter failed :", e));
        }
    }
}

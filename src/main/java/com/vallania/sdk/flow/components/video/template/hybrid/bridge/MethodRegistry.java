/*
 * Maps method names from the page to HybridMethod handlers, and keeps the fixed set of names that
 * the bridge handles itself. The constructor registers each built-in handler under all of its
 * names. HybridBridge.dispatch looks names up in handlers after ruling out NATIVE_EVENTS, and
 * isMethodSupported checks both.
 */
package com.vallania.sdk.flow.components.video.template.hybrid.bridge;

import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.ClearCloseCountDownMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.CloseAdMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.CloseMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.DownloadMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.GetRequestMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.GetRequestResultMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.GetV3ParamsMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.ImpMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.MetricsMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.NavClickMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.NotifyMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.OnHybridClickMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.RewardMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.TrackerMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.VideoControlMethod;
import com.vallania.sdk.flow.components.video.template.hybrid.bridge.method_impl.ViewVisibilityMethod;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MethodRegistry {
    /**
     * These names are handled inside HybridBridge.dispatch rather than by a handler. Because
     * dispatch checks this set first, a handler registered under one of these names would never
     * run. The set cannot be modified.
     */
    public static final Set<String> NATIVE_EVENTS;

    static {
        Set<String> s = new HashSet<>();
        s.add("onWebReady");
        s.add("onHybridError");
        s.add("callback");
        NATIVE_EVENTS = Collections.unmodifiableSet(s);
    }

    public final HybridHost host;
    /**
     * One handler may appear under several keys, one per alias.
     */
    public final HashMap<String, HybridMethod> handlers = new HashMap();

    /**
     * Registration order matters only for name clashes: a later handler with the same name
     * replaces the earlier one.
     */
    public MethodRegistry(HybridHost host) {
        this.host = host;
        this.register(new OnHybridClickMethod());
        this.register((HybridMethod) (new VideoControlMethod()));
        this.register((HybridMethod) (new ViewVisibilityMethod()));
        this.register((HybridMethod) (new MetricsMethod()));
        this.register((HybridMethod) (new TrackerMethod()));
        this.register(new RewardMethod());
        this.register((HybridMethod) (new ImpMethod()));
        this.register((HybridMethod) (new NotifyMethod()));
        this.register((HybridMethod) (new GetV3ParamsMethod()));
        this.register((HybridMethod) (new GetRequestMethod()));

        this.register((HybridMethod) (new GetRequestResultMethod()));
        this.register((HybridMethod) (new DownloadMethod()));
        this.register((HybridMethod) (new CloseMethod()));
        this.register(new NavClickMethod());

        this.register((HybridMethod) (new ClearCloseCountDownMethod()));
        this.register((HybridMethod) (new CloseAdMethod()));
    }

    public final void register(HybridMethod method) {
        for (String name : method.getNames()) {
            // HashMap.put overwrites silently, so a duplicate name keeps the last handler
            // registered.
            this.handlers.put(name, method);
        }
    }

    public final void clear() {
        for (HybridMethod value : new HashSet<>(this.handlers.values())) {
            try {
                value.getClass();
            } catch (Throwable ignore) {
            }
        }

        // Once the map is emptied, dispatch finds no handler for any method and replies with error
        // 100 when the message carries a callbackid.
        this.handlers.clear();
    }
}

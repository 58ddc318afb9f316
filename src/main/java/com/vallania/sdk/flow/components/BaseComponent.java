/*
 * Shared base for flow components. It reports a component's outcome to its ComponentCallback and,
 * on failure, posts a "component_failed" tracking event tagged with the scene id from config.
 */
package com.vallania.sdk.flow.components;

import static com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent.CUSTOM;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.track.TrackEventData;
import com.vallania.sdk.track.TrackManager;

import org.json.JSONObject;

public abstract class BaseComponent implements IComponent {
        public JSONObject config;

    /**
     * Success completes the callback. Failure with a null error does nothing: no callback and no
     * tracking. scene_id is "" when config is null and also, through optString, when config has no
     * sceneId key.
     */
    public final void onComponentResult(ComponentCallback callback, boolean isSuccess, ComponentError error, ComponentContext context) {
        if (isSuccess) {
            if (callback != null) {
                callback.onComplete();
            }
        } else {
            if (error != null) {
                if (callback != null) {
                    callback.onError(error);
                }
                try {
                    TrackManager.getInstance().postEvent(new TrackEventData(context, "component_failed").addParam("scene_id",config == null? "" : config.optString("sceneId")).addParam("error_msg",error.getMessage()+ " " +error.getInternalMessage()));
                } catch (Exception e) {
                    VallaniaLog.log(CUSTOM, "    >> [BaseComponent] component failed:" + e.getMessage());
                }
            }

        }
    }

    /**
     * Default readiness for subclasses that need no preparation step.
     */
    public boolean isReady() {
        return true;
    }

    /**
     * No-op default, for subclasses that hold no resources to free.
     */
    public void release() {
    }
}

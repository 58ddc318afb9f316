/*
 * Controls Android views registered by tag under a JSON configuration and turns qualifying touches
 * into one click callback. Calls arrive through execute, which dispatches by method name: "init"
 * stores the config, "setClickListener" stores the listener, and "registerViewByTag" records the
 * view and its control type, then applies that type's settings (visibility, clickability, touch
 * area, click threshold) by installing a CustomTouchListener. That listener filters touches by
 * area and press duration, bumps a per-type counter in clickCounts, and calls the stored listener
 * once the threshold is met. Config is read at registration time, so "init" must precede
 * "registerViewByTag" for settings to apply; missing or disabled config falls back to a whole-view
 * click that always counts.
 */
package com.vallania.sdk.flow.api;

import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.context.ComponentContext;
import com.vallania.sdk.flow.model.ApiParams;
import com.vallania.sdk.flow.model.ClickAreaConfig;
import com.vallania.sdk.flow.model.ClickCountConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * State in the fields below is shared between execute and every touch listener this class
 * installs, and the maps are ConcurrentHashMap instances.
 */
public class ViewControlApiProvider implements ApiProvider {

    /**
     * Registered views keyed by the tag given at registration; filled only when a control type is
     * present, and used by unregister and clearAllViews to detach touch listeners.
     */
    public final ConcurrentHashMap<String, View> viewsByTag = new ConcurrentHashMap<>();
    /**
     * Single receiver for effective clicks from all registered views; replaced by each successful
     * setClickListener and cleared by destroy. While null, clicks are still counted but not
     * reported.
     */
    public ViewControlClickListener clickListener;
    // 全局配置
    public JSONObject config;
    /**
     * Keyed by control type, not by tag, so every view registered with the same type shares one
     * counter. Example: two views of type "close" each tapped once give a count of 2.
     */
    public final ConcurrentHashMap<String, Integer> clickCounts = new ConcurrentHashMap<>();
    // 点击次数按控件类型计数，注销时按 tag 找回其类型
    public final ConcurrentHashMap<String, String> controlTypesByTag = new ConcurrentHashMap<>();

    /**
     * Called for a click that passed the area, timing and count checks; it carries no arguments,
     * so the receiver cannot tell which view fired.
     */
    public interface ViewControlClickListener {
        void onControlClick();
    }

    /**
     * Dispatches by methodName; each branch expects a different param type (listener object, Map,
     * tag String, JSONObject). An unknown name, or an exception escaping a branch, reports false
     * to the callback when one is given.
     */
    @Override
    public final void execute(String methodName, Object param, ApiParams apiParams,
                        ComponentContext context, boolean needUI, ApiResultCallback callback) {
        try {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider execute methodName: " + methodName);

            switch (methodName) {
                case "setClickListener":
                    setClickListener(param, callback);
                    break;

                case "registerViewByTag":
                    registerViewByTag(param, callback);
                    break;

                case "unregisterViewByTag":
                    unregisterViewByTag(param, callback);
                    break;

                case "init":
                    setConfig(param, callback);
                    break;

                // Clears the counters of all types; param is ignored and the result is always
                // true.
                case "resetClickCount":
                    resetClickCounts();
                    if (callback != null) callback.onResult(true);
                    break;

                // Detaches touch listeners from all tracked views and forgets them; param is
                // ignored.
                case "unregisterAllView":
                    clearAllViews();
                    if (callback != null) callback.onResult(true);
                    break;

                // destroy is private, so this branch is the only way to reach it.
                case "destroy":
                    destroy(callback);
                    break;

                default:
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider Unknown method: " + methodName);
                    if (callback != null) callback.onResult(false);
                    break;
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ViewControlApiProvider execute failed: " + methodName, e);
            if (callback != null) callback.onResult(false);
        }
    }

    /**
     * Accepts only an object implementing ViewControlClickListener; anything else, including null,
     * leaves the current listener in place and reports false.
     */
    public final void setClickListener(Object param, ApiResultCallback callback) {
        try {
            if (param instanceof ViewControlClickListener) {
                this.clickListener = (ViewControlClickListener) param;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider setClick listener set successfully");
                if (callback != null) callback.onResult(true);
            } else {
                if (callback != null) callback.onResult(false);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ViewControlApiProvider setClickListener failed", e);
            if (callback != null) callback.onResult(false);
        }
    }

    /**
     * Expects a Map with "tag" (String), "controlType" (String) and "view" (View); a value of
     * another type makes a cast throw, which the catch turns into a false result.
     */
    public final void registerViewByTag(Object param, ApiResultCallback callback) {
        try {
            if (param instanceof Map) {
                Map<String, Object> paramMap = (Map<String, Object>) param;
                String tag = (String) paramMap.get("tag");
                String controlType = (String) paramMap.get("controlType");
                View view = (View) paramMap.get("view");

                // An empty or null tag, or a missing view, fails before the view is changed.
                if (TextUtils.isEmpty(tag) || view == null) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider tag or view is null");
                    if (callback != null) callback.onResult(false);
                    return;
                }
                // The tag is set on the view before the control type is checked, so a call without
                // controlType still leaves the tag on the view while reporting false.
                view.setTag(tag);
                if (controlType != null) {
                    // Registering an existing tag again replaces both map entries with the new
                    // view and type.
                    viewsByTag.put(tag, view);
                    controlTypesByTag.put(tag, controlType);
                    // 设置控制
                    setupViewControl(view, controlType);
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider Registered view by tag: " + tag + " -> controlType:" + controlType);
                    if (callback != null) callback.onResult(true);
                } else {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider Unknown tag or View: " + tag);
                    if (callback != null) callback.onResult(false);
                }
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider param need map type");
                if (callback != null) callback.onResult(false);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ViewControlApiProvider registerViewByTag failed", e);
            if (callback != null) callback.onResult(false);
        }
    }

    /**
     * Falls back to applyFallbackControl in four cases: no config, config "enabled" false, no
     * "controls" object, or no entry for this control type. Only when an entry exists are
     * visibility, clickability and the touch rules taken from it.
     */
    public final void setupViewControl(View view, String controlType) {
        try {
            if (config == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider No config available for: " + controlType);
                applyFallbackControl(view, controlType);
                return;
            }

            // optBoolean with default true means a config without "enabled" counts as enabled.
            boolean enabled = config.optBoolean("enabled", true);
            // 是否开启 view control 功能，false时view控制不生效
            if (!enabled) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider controls config enabled false");
                applyFallbackControl(view, controlType);
                return;
            }

            JSONObject controls = config.optJSONObject("controls");
            if (controls == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider No controls config found");
                applyFallbackControl(view, controlType);
                return;
            }

            JSONObject controlConfig = controls.optJSONObject(controlType);
            if (controlConfig == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider No config for control: " + controlType);
                applyFallbackControl(view, controlType);
                return;
            }

            // 应用控件配置
            // 控件是否可见，默认 visible，转换为小写
            String visible = controlConfig.optString("visible", "visible").toLowerCase();
            // Values other than these three leave the current visibility unchanged; lowercasing
            // lets "GONE" match.
            if ("visible".equals(visible)) {
                view.setVisibility(View.VISIBLE);
            } else if ("gone".equals(visible)) {
                view.setVisibility(View.GONE);
            } else if ("invisible".equals(visible)) {
                view.setVisibility(View.INVISIBLE);
            }

            // 控件是否响应点击事件，默认 true
            boolean clickable = controlConfig.optBoolean("clickable", true);
            // With clickable false this method sets no touch listener, so the view produces no
            // callbacks through this path.
            view.setClickable(clickable);

            if (clickable) {
                // 控件响应点击事件的类型 ("click" 或 "touch")，默认 click
                String touchType = controlConfig.optString("touchType", "click").toLowerCase();
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider controlType=" + controlType + " touchType:" + touchType);

                // 点击区域配置
                JSONObject clickAreaJson = controlConfig.optJSONObject("clickArea");
                // When "clickArea" is absent the freshly constructed object is passed on as is, so
                // the area test then depends on ClickAreaConfig's own initial values.
                ClickAreaConfig clickArea = new ClickAreaConfig();
                if (clickAreaJson != null) {
                    // 是否启用点击区域
                    clickArea.enabled = clickAreaJson.optBoolean("enabled", false);
                    // 元素区域百分比 100 %
                    clickArea.percentage = clickAreaJson.optInt("percentage", 100);
                    // Lowercased so "Top" matches the "top" case; an empty or unknown position
                    // falls to the whole-view default in isPointInArea.
                    clickArea.position = clickAreaJson.optString("position", "").toLowerCase();
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider controlType=" + controlType +
                            " area config : clickAreaEnabled_" + clickArea.enabled +
                            " clickAreaPercentage_" + clickArea.percentage +
                            " clickAreaPosition=" + clickArea.position);
                }

                // 点击次数配置
                JSONObject clickCountJson = controlConfig.optJSONObject("clickCount");
                // With effectiveClick 1 every click passes, since the counter is at least 1 after
                // incrementClickCount runs.
                ClickCountConfig clickCount = new ClickCountConfig();
                if (clickCountJson != null) {
                    // 是否开启点击有效次数配置功能
                    clickCount.enabled = clickCountJson.optBoolean("enabled", false);
                    // 有效点击次数阈值
                    clickCount.effectiveClick = clickCountJson.optInt("effectiveClick", 1);
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider controlType=" + controlType +
                            " clickCount config : clickCountEnabled_" + clickCount.enabled +
                            " clickCountEffective=" + clickCount.effectiveClick);
                }

                // The constructor stores these on the listener, so each view keeps the settings
                // read at its own registration.
                final String finalTouchType = touchType;
                final ClickAreaConfig finalClickArea = clickArea;
                final ClickCountConfig finalClickCount = clickCount;
                final String finalControlType = controlType;

                // The override reads the clickListener field at click time, so it reaches
                // whichever listener is current then, not the one present at registration.
                view.setOnTouchListener(new CustomTouchListener(finalTouchType, finalClickArea, finalClickCount, finalControlType) {
                    @Override
                    public void onControlClicked(View view, String controlType, float x, float y) {
                        try {
                            if (clickListener != null) {
                                clickListener.onControlClick();
                            }
                        } catch (Exception e) {
                            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ViewControlApiProvider handleViewClick failed for: " + controlType, e);
                        }
                    }
                });
            }

            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider Setup control for: " + controlType);

        } catch (Exception e) {
            // Failures here are only logged; registerViewByTag still reports true because this
            // method returns no status.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ViewControlApiProvider setupViewControl failed for: " + controlType, e);
        }
    }

    // ============ 触摸事件处理 ============
    public abstract class CustomTouchListener implements View.OnTouchListener {
        /**
         * isPressed records whether ACTION_DOWN landed inside the allowed area, pressTime when it
         * happened for the 300 ms limit. Each installed listener has its own copy.
         */
        public boolean isPressed = false;
        public long pressTime = 0;
        public final ClickAreaConfig clickArea;
        public final ClickCountConfig clickCount;
        public final String controlType;
        public final String touchType;

        /**
         * touchType "touch" removes the duration limit; a null clickArea means the whole view and
         * a null clickCount means every click counts, which the fallback path relies on.
         */
        public CustomTouchListener(String touchType, ClickAreaConfig clickArea, ClickCountConfig clickCount, String controlType) {
            this.clickArea = clickArea;
            this.clickCount = clickCount;
            this.controlType = controlType;
            this.touchType = touchType;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            try {
                // Local coordinates drive the area tests; raw screen coordinates are what
                // onControlClicked receives.
                float x = event.getX();
                float y = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press outside the area is still consumed but leaves isPressed false,
                        // so the matching release cannot trigger.
                        isPressed = isPointInArea(v, x, y, clickArea);
                        pressTime = System.currentTimeMillis();
                        return true;

                    case MotionEvent.ACTION_UP:
                        long currentTime = System.currentTimeMillis();
                        // Both press and release must be inside the area; only these two points
                        // are checked, so leaving and re-entering the area in between still
                        // counts.
                        if (isPressed && isPointInArea(v, x, y, clickArea)) {
                            // 单机事件延迟 超过300ms时为非点击事件
                            if (currentTime - pressTime <= 300L || "touch".equals(touchType)) {
                                // 点击次数控制
                                incrementClickCount(controlType);
                                // Counting runs before the check, so the count already includes
                                // this click. Example with effectiveClick 3: counts 1 and 2 fail,
                                // count 3 and every later one pass until a reset.
                                boolean canCallback = isEffectiveClick(clickCount, controlType);
                                if (canCallback) {
                                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider click success callback controlType=" + controlType);
                                    onControlClicked(v, controlType, event.getRawX(), event.getRawY());
                                }
                            }
                        }
                        // Cleared after every release so a later up without a fresh down cannot
                        // trigger.
                        isPressed = false;
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        isPressed = false;
                        return true;
                }
            } catch (Exception e) {
                // After an exception the method returns false, leaving the event to the view.
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [CustomTouchListener] onTouch Failed: " + e);
            }
            return false;
        }

        /**
         * 判断点击点是否在区域内
         */
        public static boolean isPointInArea(View view, float x, float y, ClickAreaConfig clickArea) {
            // Edges are inclusive and coordinates are view-local. Example with height 200 and
            // percentage 50: "top" accepts y from 0 to 100 and "bottom" y from 100 to 200; "left"
            // and "right" apply the same rule to width.
            if (view == null) return false;
            try {
                // 检查点是否在元素范围内
                // 未配置区域时使用整个元素区域
                if (clickArea == null) {
                    return x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight();
                }

                if (clickArea.enabled) {
                    // 使用指定百分比的区域
                    float width = view.getWidth();
                    float height = view.getHeight();

                    // 计算百分比区域
                    float clickableWidth = width * clickArea.percentage / 100;
                    float clickableHeight = height * clickArea.percentage / 100;

                    switch (clickArea.position) {
                        case "top":
                            return x >= 0 && x <= width && y >= 0 && y <= clickableHeight;
                        case "bottom":
                            return x >= 0 && x <= width && y >= height - clickableHeight && y <= height;
                        case "left":
                            return x >= 0 && x <= clickableWidth && y >= 0 && y <= view.getHeight();
                        case "right":
                            return x >= width - clickableWidth && x <= width && y >= 0 && y <= view.getHeight();
                        case "center":
                            // 水平方向为整个宽度，垂直方向取中间区域
                            if (x >= 0 && x <= width) {
                                // The band is centred on half the height. Example with percentage
                                // 50: halfRatio 0.25, so y must lie between 25% and 75% of the
                                // height.
                                float halfRatio = clickArea.percentage / 100f / 2;
                                float startY = height * (0.5f - halfRatio);
                                float endY = height * (0.5f + halfRatio);
                                return y >= startY && y <= endY;
                            }
                            return false;
                        // An empty or unrecognized position accepts the whole view even with the
                        // area enabled.
                        default:
                            return x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight();
                    }
                } else {
                    // 使用整个元素区域 默认
                    return x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight();
                }
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ClickAreaManager] isPointInArea Failed: " + e);
                return false;
            }
        }

        /**
         * 点击生效时回调
         */
        public abstract void onControlClicked(View view, String controlType, float x, float y);

    }


    /**
     * 增加点击次数
     */
    public final void incrementClickCount(String controlType) {
        // Adds one to the counter for controlType, starting from 0 when absent; getOrDefault is
        // used from API 24 on and the stored value otherwise, both giving the same number.
        try {
            if (clickCounts != null) {
                Integer storedCount = clickCounts.get(controlType);
                int currentCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? clickCounts.getOrDefault(controlType, 0) : (storedCount != null ? storedCount : 0);
                clickCounts.put(controlType, currentCount + 1);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewControlApiProvider] incrementClickCount Failed: " + e);
        }
    }

    /**
     * 检查是否满足点击次数要求
     */
    public final boolean isEffectiveClick(ClickCountConfig clickCount, String controlType) {
        // Missing or disabled count config and thresholds of 0 or below all let the click through;
        // otherwise it passes once the shared count for the type reaches effectiveClick. An
        // exception also returns true.
        Integer currentClick;
        int effectiveClick;
        try {
            // 默认开启点击监听
            if (clickCount == null) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider clickCount controlType=" + controlType + " \u529f\u80fd\u672a\u542f\u7528 \u9ed8\u8ba4\u70b9\u51fb\u751f\u6548");
                return true;
            }
            if (!clickCount.enabled) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider clickCount controlType=" + controlType + " \u529f\u80fd\u672a\u542f\u7528 \u9ed8\u8ba4\u70b9\u51fb\u751f\u6548");
                return true;
            }

            // 获取有效点击次数
            effectiveClick = clickCount.effectiveClick;
            // 获取当前点击次数
            currentClick = clickCounts.get(controlType);

            // 0 和 负数是异常数据 默认点击生效
            if (effectiveClick <= 0) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider clickCount controlType=" + controlType + " effectiveClick \u914d\u7f6e\u5f02\u5e38\u6570\u636e \u9ed8\u8ba4\u70b9\u51fb\u751f\u6548");
                return true;
            }

            // A missing count is treated as the first click: 0 is stored, and the click passes
            // only when the threshold is 1.
            if (currentClick == null) {
                clickCounts.put(controlType, 0);
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider clickCount controlType=" + controlType + " currentClick=" + (0 + 1) + " effectiveClick=" + effectiveClick);
                return effectiveClick == 1;
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider clickCount controlType=" + controlType + " currentClick=" + currentClick + " effectiveClick=" + effectiveClick);
                return currentClick >= effectiveClick;
            }

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewControlApiProvider] isEffectiveClick Failed: " + e);
        }
        return true;
    }

    /**
     * Used whenever the config supplies no settings: touchType "click" with no area or count
     * config, so any tap released inside the view bounds within 300 ms reaches clickListener.
     * Visibility and clickability are left as they are.
     */
    public final void applyFallbackControl(View view, final String controlType) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider viewControl \u6267\u884c\u515c\u5e95\u7b56\u7565: " + controlType);
        // 设置基本的点击监听
        view.setOnTouchListener(new CustomTouchListener("click", null, null, controlType) {
            @Override
            public void onControlClicked(View view, String controlType, float x, float y) {
                try {
                    if (clickListener != null) {
                        clickListener.onControlClick();
                    }
                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ViewControlApiProvider handleViewClick failed for: " + controlType, e);
                }
            }
        });
    }

    /**
     * Replaces the whole config and accepts only a JSONObject; views registered earlier keep the
     * settings they were set up with.
     */
    public final void setConfig(Object param, ApiResultCallback callback) {
        try {
            if (param instanceof JSONObject) {
                JSONObject jObject = (JSONObject) param;
                this.config = jObject;
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider Config set successfully");
                if (callback != null) callback.onResult(true);
            } else {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider Config set failed param error");
                if (callback != null) callback.onResult(false);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ViewControlApiProvider setConfig failed", e);
            if (callback != null) callback.onResult(false);
        }
    }

    /**
     * Clears counters for all types at once; views stay registered and their listeners count again
     * from zero.
     */
    public final void resetClickCounts() {
        try {
            if (clickCounts != null) {
                clickCounts.clear();
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider Click counts reset");

        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ViewControlApiProvider Click counts reset failed", e);
        }
    }

    /**
     * Takes the tag String directly; an unknown tag still reports true because missing entries are
     * simply skipped.
     */
    public final void unregisterViewByTag(Object param, ApiResultCallback callback) {
        try {
            if (param instanceof String) {
                String tag = (String) param;
                if (TextUtils.isEmpty(tag)) {
                    if (callback != null) callback.onResult(false);
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider Unregistered view failed: tag is empty");
                    return;
                }
                View view = viewsByTag.remove(tag);
                if (view != null) {
                    // Removing the touch listener stops counting and callbacks for this view; the
                    // visibility and clickability set at registration are not restored.
                    view.setOnTouchListener(null);
                }

                try {
                    // 重置指定控件点击次数
                    String controlType = controlTypesByTag.remove(tag);
                    // The counter is shared per type, so this sets it to 0 for every other view of
                    // the same type too; it is zeroed rather than removed, and a type never
                    // clicked gets no entry.
                    if (controlType != null && clickCounts != null && clickCounts.containsKey(controlType)) {
                        clickCounts.put(controlType, 0);
                    }

                } catch (Exception e) {
                    VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "    >> [ViewControlApiProvider] resetClickCountsByTag Failed: " + e);
                }
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider Unregistered view: " + tag);
                if (callback != null) callback.onResult(true);
            } else {
                if (callback != null) callback.onResult(false);
            }
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ViewControlApiProvider unregisterView failed", e);
            if (callback != null) callback.onResult(false);
        }
    }

    /**
     * Detaches touch listeners from every tracked view before emptying the map; controlTypesByTag
     * and the counters are not changed here, and destroy adds the counter reset.
     */
    public final void clearAllViews() {
        try {
            if (viewsByTag != null) {
                for (View view : viewsByTag.values()) {
                    view.setOnTouchListener(null);
                }
                viewsByTag.clear();
            }
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider All views cleared");
        } catch (Exception e) {
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "ViewControlApiProvider clearAllViews failed for: ", e);
        }
    }

    /**
     * Clears views, counters and the listener; config stays set, so a later registration without a
     * new "init" would still use it.
     */
    private void destroy(ApiResultCallback callback) {
        // 清理资源
        clearAllViews();
        resetClickCounts();
        clickListener = null;
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "ViewControlApiProvider destroy");
        if (callback != null) callback.onResult(true);
    }


}

package com.vallania.sdk.flow.components.video.template.style.model;

import org.json.JSONObject;

/**
 * The style of one template component (a view id of StyleRules): visible (1) or hidden, clickable
 * (1) or not, when it shows and hides, how it enters and how it loops. Null where the style does
 * not say.
 */
public final class ComponentStyle {
    public String viewId;
    public Integer visibility;
    public Integer clickable;
    public DisplayTiming timing;
    public EnterAnimation enter;
    public LoopAnimation loopAnim;

    public static ComponentStyle parse(String viewId, JSONObject o) {
        ComponentStyle style = new ComponentStyle();
        style.viewId = viewId;
        if (o == null) {
            return style;
        }
        style.visibility = o.has("visibility") ? o.optInt("visibility") : null;
        style.clickable = o.has("clickable") ? o.optInt("clickable") : null;
        JSONObject timing = o.optJSONObject("display_timing");
        if (timing != null) {
            style.timing = new DisplayTiming();
            style.timing.showAfter = timing.optInt("show_after");
            style.timing.hideAfter = timing.optInt("hide_after");
        }
        JSONObject enter = o.optJSONObject("enter_animation");
        if (enter != null) {
            style.enter = new EnterAnimation();
            style.enter.type = enter.optString("type");
            style.enter.dur = (float) enter.optDouble("dur", style.enter.dur);
            style.enter.delay = enter.optInt("delay");
        }
        JSONObject loop = o.optJSONObject("loop_animation");
        if (loop != null) {
            style.loopAnim = new LoopAnimation();
            style.loopAnim.type = loop.optString("type");
            style.loopAnim.dur = (float) loop.optDouble("dur", style.loopAnim.dur);
            style.loopAnim.delay = loop.optInt("delay");
            style.loopAnim.repeat = loop.optInt("repeat", style.loopAnim.repeat);
        }
        return style;
    }
}

/*
 * Turns a template style's JSON into lookup maps keyed by orientation, all filled in the
 * constructor and only read afterwards. For each of PORTRAIT and LANDSCAPE it reads the object
 * under that orientation's key and fills up to four maps. An orientation or section missing from
 * the JSON leaves no entry, so get returns null rather than an empty style.
 */
package com.vallania.sdk.flow.components.video.template.style.model;

import com.vallania.sdk.base.common.util.ControlStyle;
import com.vallania.sdk.base.common.util.ControlStyleParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The template style of an ad (its "template_style_url"), per orientation ("portrait",
 * "landscape"): the styles of the template's components by view id ("components"), and for hybrid
 * templates the places of the video ("video"), the web view ("webview") and the native widgets
 * ("widgets").
 */
public class StyleConfig {
    public final HashMap<Orientation, Map<String, ComponentStyle>> orientationStyles = new HashMap<>();
    public final HashMap<Orientation, ControlStyle> videoStyles = new HashMap<>();
    public final HashMap<Orientation, ControlStyle> webViewStyles = new HashMap<>();
    public final HashMap<Orientation, WidgetStyleNav> widgetStyles = new HashMap<>();

    public StyleConfig(JSONObject json) {
        for (Orientation orientation : Orientation.values()) {
            // A null json yields a config whose four maps are all empty, with no exception.
            JSONObject side = json == null ? null : json.optJSONObject(orientation.key);
            if (side == null) {
                continue;
            }
            JSONObject components = side.optJSONObject("components");
            if (components != null) {
                HashMap<String, ComponentStyle> styles = new HashMap<>();
                for (Iterator<String> ids = components.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    // An id whose value is not an object still gets an entry: parse returns early
                    // on null, giving a ComponentStyle with only viewId set.
                    styles.put(id, ComponentStyle.parse(id, components.optJSONObject(id)));
                }
                orientationStyles.put(orientation, styles);
            }
            if (side.optJSONObject("video") != null) {
                videoStyles.put(orientation, ControlStyleParser.parseControlStyle(side.optJSONObject("video")));
            }
            if (side.optJSONObject("webview") != null) {
                webViewStyles.put(orientation, ControlStyleParser.parseControlStyle(side.optJSONObject("webview")));
            }
            if (side.optJSONObject("widgets") != null) {
                widgetStyles.put(orientation, WidgetStyleNav.parse(side.optJSONObject("widgets")));
            }
        }
    }
}

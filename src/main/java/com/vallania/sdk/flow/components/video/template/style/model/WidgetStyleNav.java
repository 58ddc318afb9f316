/*
 * Parses a widgets object into a map from each key to its ControlStyle, in one pass over the keys;
 * a null object gives an empty map.
 */
package com.vallania.sdk.flow.components.video.template.style.model;

import com.vallania.sdk.base.common.util.ControlStyle;
import com.vallania.sdk.base.common.util.ControlStyleParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** The places of a template's native widgets ("close", "nav", "volume", "adlogo", ...) by name. */
public final class WidgetStyleNav {
    public final HashMap<String, ControlStyle> widgets = new HashMap<>();

    public static WidgetStyleNav parse(JSONObject o) {
        WidgetStyleNav style = new WidgetStyleNav();
        if (o != null) {
            for (Iterator<String> names = o.keys(); names.hasNext(); ) {
                String name = names.next();
                // Every key gets an entry; when its value is not an object, the parser is handed
                // null.
                style.widgets.put(name, ControlStyleParser.parseControlStyle(o.optJSONObject(name)));
            }
        }
        return style;
    }
}

/*
 * Maps a template id to a fresh layer instance on each call. The hybrid range 12990001–12999999 is
 * checked before the switch, ids 1201–1210 get their own layer, and every other id, 1200 included,
 * falls to Template1200Layer.
 */
package com.vallania.sdk.flow.components.video.template;

import com.vallania.sdk.flow.components.video.template.hybrid.HybridTemplateComponent;

/**
 * The layer of a video template id: 1200–1210, a hybrid HTML template for the hybrid id range,
 * and 1200 for any other id.
 */
public final class TemplateFactory {

    public static BaseTemplateLayer create(int templateId, int orientation) {
        // Both bounds are inclusive: 12990001 returns a HybridTemplateComponent, while 12989999
        // falls through to the switch and gets Template1200Layer.
        if (templateId >= 12990001 && templateId <= 12999999) {
            return new HybridTemplateComponent();
        }
        switch (templateId) {
            case 1201:
                return new Template1201Layer();
            case 1202:
                return new Template1202Layer();
            case 1203:
                return new Template1203Layer();
            case 1204:
                return new Template1204Layer();
            case 1205:
                return new Template1205Layer();
            case 1206:
                return new Template1206Layer();
            case 1207:
                return new Template1207Layer();
            case 1208:
                return new Template1208Layer();
            case 1209:
                return new Template1209Layer();
            case 1210:
                return new Template1210Layer();
            default:
                return new Template1200Layer();
        }
    }
}

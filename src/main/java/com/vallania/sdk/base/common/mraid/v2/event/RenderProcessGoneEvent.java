/*
 * Event with type code 2 about a WebView render process that is gone. It holds a view id, the
 * platform's RenderProcessGoneDetail, a priority, reason and message text, and a crashed flag, all
 * fixed at construction.
 */
package com.vallania.sdk.base.common.mraid.v2.event;

import android.webkit.RenderProcessGoneDetail;

public final class RenderProcessGoneEvent implements MraidEvent {

    public final int viewId;
    public final RenderProcessGoneDetail detail;
    public final int priority;
    public final String reason;
    public final boolean crashed;
    public final String message;

    public RenderProcessGoneEvent(int viewId, RenderProcessGoneDetail detail, int priority, String reason, boolean crashed, String message) {
        this.viewId = viewId;
        this.detail = detail;
        this.priority = priority;
        this.reason = reason;
        this.crashed = crashed;
        this.message = message;

    }

    @Override
    public int type() {
        return 2;
    }
}

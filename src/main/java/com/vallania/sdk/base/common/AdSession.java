/*
 * Pairs a session id with a new AdFlow whose mode and controller come from the constructor, so
 * each session owns its own flow.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.flow.AdFlow;

/**
 * @Package com.vallania.sdk.base.common
 * @Description ad_sessionId管理
 */
public final class AdSession {

    public final String sessionId;
    public final AdFlow flow;

    public AdSession(String sessionId, int mode, BaseAdController controller) {
        this.sessionId = sessionId;
        this.flow = new AdFlow();
        this.flow.mode = mode;
        this.flow.controller = controller;
    }
}

package com.vallania.sdk.base.common.mraid.v2;

import android.app.Activity;
import android.content.Context;

import com.vallania.sdk.base.common.mraid.v2.event.MraidEvent;

/**
 * Gets what happens to an MRAID ad (its page, its bridge calls, its errors), and gives the
 * activity and context it is shown in.
 */
public interface MraidEventListener {
    void onEvent(MraidEvent event);

    Activity getActivity();

    Context getContext();
}

package com.ironsource.adqualitysdk.sdk.adapters;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Collections;

public final class SingleItemTask extends BaseTask {
    public final SdkHostHolder outer;
    public final String value;

    public SingleItemTask(SdkHostHolder outer, String value) {
        this.outer = outer;
        this.value = value;
    }

    @Override
    public final void run() {
        outer.owner.manager.eventManager.send(StringFog.decrypt("", ""), Collections.singletonList(value));
    }
}

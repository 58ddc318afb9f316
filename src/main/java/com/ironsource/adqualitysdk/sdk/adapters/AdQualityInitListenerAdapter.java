package com.ironsource.adqualitysdk.sdk.adapters;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;

public final class AdQualityInitListenerAdapter implements ISAdQualityInitListener {
    public final SdkHost owner;

    public AdQualityInitListenerAdapter(SdkHost owner) {
        this.owner = owner;
    }

    @Override // com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
    public final void adQualitySdkInitFailed(ISAdQualityInitError error, String message) {
        AdQualityManager.onInitFailed(owner.manager.sdkKey, error, message);
    }

    @Override // com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
    public final void adQualitySdkInitSuccess() {
        SdkHost host = owner;
        AdQualityManager parent = host.manager;
        TaskRunner.post(new InitSuccessTask(parent));
    }
}

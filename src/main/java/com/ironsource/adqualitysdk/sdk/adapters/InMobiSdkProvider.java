package com.ironsource.adqualitysdk.sdk.adapters;

import com.inmobi.sdk.InMobiSdk;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class InMobiSdkProvider extends SdkProviderBase {
    @Override // com.ironsource.adqualitysdk.sdk.adapters.SdkProviderBase
    public final String getSdkName() {
        return StringFog.decrypt("", "");
    }

    @Override // com.ironsource.adqualitysdk.sdk.adapters.SdkProviderBase
    public final Class getSdkClass() {
        return InMobiSdk.class;
    }

    @Override // com.ironsource.adqualitysdk.sdk.adapters.SdkProviderBase
    public final String getSdkVersion() {
        return StringFog.decrypt("", "");
    }

    @Override // com.ironsource.adqualitysdk.sdk.adapters.SdkProviderBase
    public final Factory createFactory() {
        return new NamedKey(StringFog.decrypt("", ""));
    }
}

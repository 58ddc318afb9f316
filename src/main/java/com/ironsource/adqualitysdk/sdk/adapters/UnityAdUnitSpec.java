/*
 * Describes the Unity Ads integration to the adapter layer. It supplies a version tag, the
 * AdUnitActivity class unless a condition holds, an adapter name, and a factory that builds a
 * UnityAdapter with a fixed code.
 */
package com.ironsource.adqualitysdk.sdk.adapters;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.unity3d.services.ads.adunit.AdUnitActivity;

public final class UnityAdUnitSpec extends AdapterSpec {
    // Returns null when the probed class can be loaded, the tag otherwise.
    @Override
    public final String getVersionTag() {
        boolean isCsi = false;
        try {
            // If Prode's name differs from this literal, forName is skipped, isCsi still becomes
            // true, and the method returns null.
            if (Prode.class.getName().equals("com.ironsource.adqualitysdk.sdk.i.Prode")) {
                Class.forName(StringFog.decrypt(
                        "",
                        ""
                ));
            }
            // This line is reached only when nothing above threw, because any Throwable, including
            // a failed Class.forName, leaves isCsi false.
            isCsi = true;
        } catch (Throwable throwable) {}
        if (isCsi) {
            return null;
        }
        return StringFog.decrypt(
                "",
                ""
        );
    }

    @Override
    public final Class getActivityClass() {
        // ConditionEvaluator decides from a new AdUnitCondition, and a true result makes this
        // method return null instead of the activity class.
        if (ConditionEvaluator.evaluate(new AdUnitCondition())) {
            return null;
        }
        return AdUnitActivity.class;
    }

    @Override
    public final String getAdapterName() {
        return StringFog.decrypt(
                "",
                ""
        );
    }

    @Override
    public final SdkAdapter createAdapter() {
        // Each call builds a new UnityAdapter, and StringFog.decrypt is called again each time to
        // get its code string.
        return new UnityAdapter(StringFog.decrypt(
                "",
                ""
        ));
    }
}

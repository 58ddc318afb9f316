/*
 * Turns DT Exchange impression data into Appodeal's ImpressionLevelData. Null input, or any
 * failure while reading the data, yields null.
 */
package com.appodeal.ads.adapters.dtexchange.unified;

import com.appodeal.ads.modules.common.internal.adunit.ImpressionLevelData;
import com.appodeal.ads.utils.Log;
import com.fyber.inneractive.sdk.external.ImpressionData;

public abstract class DtExchangeImpressionMapper {

    public static final ImpressionLevelData toImpressionLevelData(ImpressionData impressionData) {
        if (impressionData == null) {
            return null;
        }
        try {
            ImpressionData.Pricing pricing = impressionData.getPricing();
            Double value = pricing != null ? pricing.getValue() : null;
            // Revenue is the price value times 1000. For example, a value of 0.002 gives 2.0. A
            // missing price gives a revenue of 0.0, while the raw value passed next stays null.
            Double revenue = Double.valueOf((value != null ? value.doubleValue() : 0.0d) * 1000.0f);
            ImpressionData.Pricing pricing2 = impressionData.getPricing();
            String currency = pricing2 != null ? pricing2.getCurrency() : null;
            return new ImpressionLevelData(null, revenue, value, currency, null, impressionData.getDemandSource(), null, false, 209, null);
        } catch (Exception e2) {
            Log.log(e2);
            return null;
        }
    }
}

package org.bidon.sdk.logs.analytic;

/** Stand-in for the Bidon SDK's ad revenue value (not served by Maven Central). */
public class AdValue {
    public final double adRevenue;
    public final String currency;
    public final Precision precision;

    public AdValue(double adRevenue, String currency, Precision precision) {
        this.adRevenue = adRevenue;
        this.currency = currency;
        this.precision = precision;
    }
}

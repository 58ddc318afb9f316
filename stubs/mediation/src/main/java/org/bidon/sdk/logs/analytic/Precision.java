package org.bidon.sdk.logs.analytic;

/** Stand-in for the Bidon SDK (not served by Maven Central): called members only. */
public enum Precision {
    Precise, Estimated
}

/*
 * Holds a DefaultReporter in a public field that starts null.
 */
package com.vallania.sdk.track.reporter;

public final class ReporterType {
    public DefaultReporter reporter;
}

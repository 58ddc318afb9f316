/*
 * Exposes one shared ReporterType constant whose reporter starts null.
 */
package com.vallania.sdk.track.reporter;

public abstract class ReporterTypes {
    public static final ReporterType REPORTER_TYPE_DEFAULT = new ReporterType();
}

/*
 * Empty abstract base for report services, with no members.
 */
package com.vallania.sdk.track.api;

public abstract class BaseReportService {
}

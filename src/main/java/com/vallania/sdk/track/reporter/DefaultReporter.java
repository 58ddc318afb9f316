/*
 * A concrete EventReporter that adds nothing and inherits its delegate field.
 */
package com.vallania.sdk.track.reporter;

public final class DefaultReporter extends EventReporter {
}

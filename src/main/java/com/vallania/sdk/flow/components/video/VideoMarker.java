/*
 * Empty marker interface in the video package, declaring no methods.
 */
package com.vallania.sdk.flow.components.video;

public interface VideoMarker {
}

/*
 * Declares no methods, so implementing it adds no obligations to a class.
 */
package com.vallania.sdk.base.common.video.view;

public interface VideoStateChangeListener {
}

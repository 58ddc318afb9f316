/*
 * Reason for a pause; resume always resets it to Normal.
 */
package com.vallania.sdk.base.common.video.view;

public enum PauseType {
    Normal,
    Other
}

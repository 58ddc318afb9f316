/*
 * Click-result listener whose success and failure callbacks both do nothing.
 */
package com.vallania.sdk.base.common;

public final class NoOpCallback implements ClickResultListener {
    @Override
    public final void onClickSuccess(HandleResult result) {

    }

    @Override
    public final void onClickFailure(HandleResult result) {

    }
}

package com.vallania.sdk.base.common;

/**
 * The default click result handler: it ignores the result.
 */
public final class DefaultHolder implements ClickResultListener {

    @Override
    public void onClickSuccess(HandleResult handleResult) {
    }

    @Override
    public void onClickFailure(HandleResult handleResult) {
    }
}

/*
 * Receives the outcome of a URL click as a HandleResult.
 */
package com.vallania.sdk.base.common;

public interface ClickResultListener {

  void onClickSuccess(HandleResult handleResult);

  public void onClickFailure(HandleResult handleResult);
}

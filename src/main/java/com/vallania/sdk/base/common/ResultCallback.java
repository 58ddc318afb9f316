/*
 * Single-method callback that hands back one untyped result object.
 */
package com.vallania.sdk.base.common;

public abstract interface ResultCallback {
  public abstract void onResult(Object result);
}

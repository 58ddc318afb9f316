/*
 * Holds one DatabaseProvider, created at class load and shared statically.
 */
package com.vallania.sdk.base.common;

public abstract class SharedInstanceHolder {
  public static final DatabaseProvider instance = new DatabaseProvider();
}

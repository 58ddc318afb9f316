/*
 * Declares an empty final class with no fields or methods.
 */
package com.vallania.sdk.base.common;

public final class EmptyHolder {
}

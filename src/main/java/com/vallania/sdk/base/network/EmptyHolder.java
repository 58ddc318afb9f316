/*
 * Declares an empty final class with no members.
 */
package com.vallania.sdk.base.network;

public final class EmptyHolder {
}

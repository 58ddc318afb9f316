/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.vallania.sdk.base.network;

public abstract class AdRequestBase {
}

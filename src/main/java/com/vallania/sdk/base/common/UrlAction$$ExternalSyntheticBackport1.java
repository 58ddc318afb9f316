/*
 * Empty final class with no fields, methods or behavior of its own.
 */
package com.vallania.sdk.base.common;

public final class UrlAction$$ExternalSyntheticBackport1 {
}

/*
 * Declares an empty final class with no fields or methods, which cannot be subclassed.
 */
package com.dalratia.dialer.app;

public final class AppMarker {
}

/*
 * Declares an empty final class that holds no state and no methods.
 */
package com.dalratia.incallui.incall.impl;

public final class ImplMarker {
}

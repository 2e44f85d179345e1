/*
 * Empty final class with no fields or methods, holding no state.
 */
package com.dalratia.app.ui.live;

public final class LiveMarkerE {
}

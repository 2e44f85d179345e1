/*
 * Empty final class with no fields or methods, holding no state.
 */
package com.dalratia.app.ui.settingspage.settings.tiles.scam;

public final class ScamTileMarker {
}

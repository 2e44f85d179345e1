/*
 * Passes the GoogleMap from the asynchronous map callback to SquarePreview.attachMap, together
 * with the preview this handler was built for.
 */
package com.dalratia.app.ui.contentcard;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class MapReadyHandler implements OnMapReadyCallback {

    public final SquarePreview preview;

    public MapReadyHandler(SquarePreview view) {
        this.preview = view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        SquarePreview.attachMap(preview, googleMap);
    }
}

/* Stand-in for the Mapbox Maps SDK's CameraUpdate: computes the camera a move ends at. */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}

/*
 * Holds the map, data directory and test flag as final fields; FlutterTopViewState treats a null
 * map as not yet ready.
 */
package com.dralabex.supermap.framework;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * 地图上下文
 */
 public class SuperMapContext {
    final boolean isTestEnv;
    final MapboxMap map;
    final String dataDir;

    public SuperMapContext(String dataDir, MapboxMap map, boolean isTestEnv) {
        this.map = map;
        this.dataDir = dataDir;
        this.isTestEnv = isTestEnv;
    }
}

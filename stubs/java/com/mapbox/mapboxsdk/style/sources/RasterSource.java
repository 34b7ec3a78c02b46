/* Stand-in for the Mapbox Maps SDK's RasterSource: keeps its tiles and tile size; nothing is fetched. */
package com.mapbox.mapboxsdk.style.sources;

public class RasterSource extends Source {
    private final TileSet tileSet;
    private final int tileSize;

    public RasterSource(String id, TileSet tileSet, int tileSize) {
        super(id);
        this.tileSet = tileSet;
        this.tileSize = tileSize;
    }

    public int getTileSize() {
        return tileSize;
    }
}

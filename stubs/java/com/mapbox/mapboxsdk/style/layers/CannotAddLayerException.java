/* Stand-in for the Mapbox Maps SDK's CannotAddLayerException (a duplicate id, or an unknown layer to add beside). */
package com.mapbox.mapboxsdk.style.layers;

public class CannotAddLayerException extends RuntimeException {
    public CannotAddLayerException(String message) {
        super(message);
    }
}

/* Stand-in for the Mapbox core LocationEngine type: the code never hands one in (it passes null). */
package com.mapbox.android.core.location;

public interface LocationEngine {
}

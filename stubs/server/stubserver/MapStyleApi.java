/* Stand-in server endpoints for the map style on 127.0.0.1:8102 and the map's tiles (see StubServer). */
package stubserver;

final class MapStyleApi {

    private MapStyleApi() {
    }

    static void register() {
    }
}

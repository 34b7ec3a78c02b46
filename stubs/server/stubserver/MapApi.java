/* Stand-in server endpoints for trace upload, share and image upload, WeChat pre-entrust (see StubServer). */
package stubserver;

final class MapApi {

    private MapApi() {
    }

    static void register() {
    }
}

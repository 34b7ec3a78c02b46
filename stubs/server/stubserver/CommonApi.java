/* Stand-in server endpoints for the shared library (log upload, HttpUtils) (see StubServer). */
package stubserver;

final class CommonApi {

    private CommonApi() {
    }

    static void register() {
    }
}

/* Stand-in server endpoints for the pages, pay (unpaid) and the answer-image upload (see StubServer). */
package stubserver;

final class WebViewApi {

    private WebViewApi() {
    }

    static void register() {
    }
}

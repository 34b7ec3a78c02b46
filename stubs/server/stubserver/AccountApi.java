/* Stand-in server endpoints for the login API and user info (see StubServer). */
package stubserver;

final class AccountApi {

    private AccountApi() {
    }

    static void register() {
    }
}

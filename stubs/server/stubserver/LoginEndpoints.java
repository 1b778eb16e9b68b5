/*
 * The stub server's endpoints for the app's login area. Part of the stand-in backend (see StubServer).
 */
package stubserver;

class LoginEndpoints {
    static void register(StubServer server) {
    }
}

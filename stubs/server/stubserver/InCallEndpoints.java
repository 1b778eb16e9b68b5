/*
 * The stub server's endpoints for the app's incall area. Part of the stand-in backend (see StubServer).
 */
package stubserver;

class InCallEndpoints {
    static void register(StubServer server) {
    }
}

/*
 * The stub server's endpoints for the app's conference area. Part of the stand-in backend (see StubServer).
 */
package stubserver;

class ConferenceEndpoints {
    static void register(StubServer server) {
    }
}

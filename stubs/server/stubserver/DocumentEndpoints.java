/*
 * The stub server's endpoints for the app's document area. Part of the stand-in backend (see StubServer).
 */
package stubserver;

class DocumentEndpoints {
    static void register(StubServer server) {
    }
}

/*
 * The stub server's endpoints for the app's contact area. Part of the stand-in backend (see StubServer).
 */
package stubserver;

class ContactEndpoints {
    static void register(StubServer server) {
    }
}

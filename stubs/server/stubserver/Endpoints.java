/*
 * The stub server's endpoints, one group per area of the app. Part of the stand-in backend (see StubServer).
 */
package stubserver;

class Endpoints {
    static void register(StubServer server) {
        LoginEndpoints.register(server);
        ContactEndpoints.register(server);
        ConferenceEndpoints.register(server);
        InCallEndpoints.register(server);
        DocumentEndpoints.register(server);
    }
}

/* Endpoints of the stand-in server (stubs/server) for the app's account screens. */
package stubserver;

class AccountApi {
    static void register(StubServer s) {
    }
}

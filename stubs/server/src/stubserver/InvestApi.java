/* Endpoints of the stand-in server (stubs/server) for the app's invest screens. */
package stubserver;

class InvestApi {
    static void register(StubServer s) {
    }
}

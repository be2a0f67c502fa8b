/* Endpoints of the stand-in server (stubs/server) for the app's fund screens. */
package stubserver;

class FundApi {
    static void register(StubServer s) {
    }
}

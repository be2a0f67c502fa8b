/* Endpoints of the stand-in server (stubs/server) for the app's home screens. */
package stubserver;

class HomeApi {
    static void register(StubServer s) {
    }
}

/* Endpoints of the stand-in server (stubs/server) for the app's money screens. */
package stubserver;

class MoneyApi {
    static void register(StubServer s) {
    }
}

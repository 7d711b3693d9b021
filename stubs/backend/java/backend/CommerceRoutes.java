// Stand-in for the app's backend (the real one can't be had here): the endpoints of checkout and purchases.
package backend;

final class CommerceRoutes {
    private CommerceRoutes() {}

    static void register(BackendServer s) {
    }
}

// Stand-in for the app's backend (the real one can't be had here): the endpoints of the home shell, store and feed.
package backend;

final class StoreRoutes {
    private StoreRoutes() {}

    static void register(BackendServer s) {
    }
}

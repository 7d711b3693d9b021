// Stand-in for the app's backend (the real one can't be had here): the endpoints of the library.
package backend;

final class LibraryRoutes {
    private LibraryRoutes() {}

    static void register(BackendServer s) {
    }
}

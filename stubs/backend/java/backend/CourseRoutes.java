// Stand-in for the app's backend (the real one can't be had here): the endpoints of course contents.
package backend;

final class CourseRoutes {
    private CourseRoutes() {}

    static void register(BackendServer s) {
    }
}

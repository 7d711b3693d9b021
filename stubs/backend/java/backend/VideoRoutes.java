// Stand-in for the app's backend (the real one can't be had here): the endpoints of video, downloads, live-session pages and profile.
package backend;

final class VideoRoutes {
    private VideoRoutes() {}

    static void register(BackendServer s) {
    }
}

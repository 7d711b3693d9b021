// Stand-in for the app's backend (the real one can't be had here): the endpoints of assessments, polls and live classes.
package backend;

final class QuizRoutes {
    private QuizRoutes() {}

    static void register(BackendServer s) {
    }
}

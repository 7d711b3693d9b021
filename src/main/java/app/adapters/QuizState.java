package app.adapters;

/** Flags shared by the assessment player's pages: whether their kept state is dropped when the player closes. */
public class QuizState {
    public static boolean resetOnDestroy = false;
    public static boolean keepState = false;
}

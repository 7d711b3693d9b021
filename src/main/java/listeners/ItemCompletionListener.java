package listeners;

/** What ItemCompletionTask reports, on the main thread, about a request to mark a course item completed. */
public interface ItemCompletionListener {
    void onCompletionRequestStarted();

    void onItemCompleted(String courseId, String itemId);

    void onError(String message);

    void onNoInternet();
}

// Stand-in for the maker's community SDK (not served by any registry): its event tracking, which
// here only logs the event.
package communitykit;

import android.util.Log;

public final class FreshMessageRepository {

    private FreshMessageRepository() {
    }

    public static void trackEvent(String source, String event) {
        Log.d("FreshMessageRepository", source + ": " + event);
    }
}

// Stand-in for the maker's community SDK (not served by any registry): checks for unread community
// posts. There is no community server here, so it reports none.
package communitykit;

import communitysdk.CommunityClient;

public final class UnreadPostChecker {

    private UnreadPostChecker() {
    }

    public static void checkUnreadPosts(CommunityClient.UnreadPostsListener listener) {
        listener.onResult(false);
    }
}

// Stand-in for the maker's community SDK (not served by any registry): the client, of which the
// app uses only the listener type for unread posts.
package communitysdk;

public final class CommunityClient {

    /** Told whether the community has posts the user has not read. */
    public interface UnreadPostsListener {
        void onResult(boolean hasNewPost);
    }

    private CommunityClient() {
    }
}

// Stand-in for StompProtocolAndroid's Stomp (ua.naiksoftware.stomp; JitPack only, no registry serves it):
// makes a StompClient for a URL. Called members only.
package ua.naiksoftware.stomp;

public class Stomp {
    public enum ConnectionProvider { OKHTTP, JWS }

    public static StompClient over(ConnectionProvider provider, String uri) {
        return new StompClient(uri);
    }
}

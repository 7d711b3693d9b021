package navigation;

/**
 * The home shell's tabs and the screens that an incoming GO_TO_TAB can name.
 */
public enum HomeTab {
    STORE, LIBRARY, LIVE_SESSIONS, COMMUNITY, COMMUNITY_CHAT, REFERRERS, ORDER_DETAILS,
    AFFILIATE, ABOUT, BLOGS, HELP, FACEBOOK, INSTAGRAM, TWITTER, LOGOUT, ASSESSMENTS, VIDEOS
}

package com.galridex.reader.activity;

/**
 * The organisation's community, for organisations with neither a scene URL nor a club: the
 * discussions pager (all posts, the user's own, trending hashtags).
 */
public class CommunityActivity extends DiscussionsActivity {
}

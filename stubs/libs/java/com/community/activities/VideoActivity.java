// Stand-in for the maker's community SDK (not served by any registry): a community video player
// (extra RESOURCE_LINK), here a plain screen with its title.
package com.community.activities;

public class VideoActivity extends CommunityScreenActivity {

    @Override
    String title() {
        return "Video";
    }
}

// Stand-in for the maker's community SDK (not served by any registry): the community's live audio
// rooms, here a plain screen with its title.
package com.community.activities;

public class AudioRoomsActivity extends CommunityScreenActivity {

    @Override
    String title() {
        return "Audio rooms";
    }
}

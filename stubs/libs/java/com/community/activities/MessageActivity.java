// Stand-in for the maker's community SDK (not served by any registry): the community's messages
// (club chat), here a plain screen with its title.
package com.community.activities;

public class MessageActivity extends CommunityScreenActivity {

    @Override
    String title() {
        return "Messages";
    }
}

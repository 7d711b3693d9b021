// Stand-in for the maker's community SDK (not served by any registry): whether live audio rooms
// are on. They need the SDK's audio service, which is not here, so they are off.
package audiorooms;

public final class AudioRoomsFeature {

    private AudioRoomsFeature() {
    }

    public static boolean isEnabled() {
        return false;
    }
}

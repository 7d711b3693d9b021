package listeners

/**
 * What a hosted community page tells its screen.
 */
interface FragmentInteractionListener {

    /** The community page has loaded. */
    fun onCommunityLoaded()
}

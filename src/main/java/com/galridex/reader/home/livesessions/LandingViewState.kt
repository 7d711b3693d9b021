package com.galridex.reader.home.livesessions

/**
 * One-off effects the landing page plays.
 */
sealed class LandingViewState {
    /** Animate the register button while the session loads. */
    object ButtonAnimationHelper : LandingViewState()
}

package events

import com.galridex.reader.home.livesessions.LandingViewState

/**
 * Asks the screen to play a button animation.
 */
data class ButtonAnimationEvent(val animation: LandingViewState)

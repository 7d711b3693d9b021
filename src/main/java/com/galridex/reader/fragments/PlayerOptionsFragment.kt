package com.galridex.reader.fragments

/** The player's settings choices, as the host hands them on to the player screen. */
class PlayerOptionsFragment {

    interface Listener {
        fun showSpeedSheet()
        fun showCaptionsDialog()
        fun onSettingsDismissed()
    }
}

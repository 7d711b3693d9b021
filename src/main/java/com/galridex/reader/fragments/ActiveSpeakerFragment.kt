package com.galridex.reader.fragments

import dyte.io.uikit.screens.groupcall.DyteGroupCallFragment

/**
 * The landscape webinar screen of a live class: the meeting with the active speaker filling the view.
 */
class ActiveSpeakerFragment : DyteGroupCallFragment() {
    override val label = "Active speaker"
}

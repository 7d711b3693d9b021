// Stand-in for Dyte core's DyteMobileClient (io.dyte:core; no registry serves Dyte). No media and no
// network: joining succeeds for any non-blank participant token and tells the listeners; leaving tells
// them again; no plugin is ever activated. Called members only, plus what the UI-kit stand-in drives.
package io.dyte.core

import io.dyte.core.listeners.DyteDataUpdateListener
import io.dyte.core.listeners.DyteMeetingRoomEventsListener
import io.dyte.core.listeners.DytePluginEventsListener
import io.dyte.core.models.DyteMeetingInfoV2

class DyteMobileClient(val meetingInfo: DyteMeetingInfoV2) {
    private val roomListeners = ArrayList<DyteMeetingRoomEventsListener>()
    private val pluginListeners = ArrayList<DytePluginEventsListener>()
    private val dataListeners = ArrayList<DyteDataUpdateListener>()
    // no plugins are ever activated here (that needs the host and Dyte's servers)
    var joined = false
        private set

    fun addMeetingRoomEventsListener(listener: DyteMeetingRoomEventsListener) { roomListeners.add(listener) }
    fun addPluginEventsListener(listener: DytePluginEventsListener) { pluginListeners.add(listener) }
    fun addDataUpdateListener(listener: DyteDataUpdateListener) { dataListeners.add(listener) }

    /** Joins the room; fails without a participant token. */
    fun joinRoom() {
        require(meetingInfo.authToken.isNotBlank()) { "missing participant auth token" }
        joined = true
        roomListeners.toList().forEach { it.onMeetingRoomJoinCompleted() }
    }

    fun leaveRoom(onSuccess: () -> Unit, onFailure: () -> Unit) {
        if (!joined) return onFailure()
        joined = false
        roomListeners.toList().forEach { it.onMeetingRoomLeaveCompleted() }
        onSuccess()
    }
}

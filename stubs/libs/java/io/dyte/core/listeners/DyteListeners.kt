// Stand-in for Dyte core's event listeners (io.dyte:core; no registry serves Dyte): every callback does
// nothing unless overridden.
package io.dyte.core.listeners

import io.dyte.core.models.DytePlugin

interface DyteMeetingRoomEventsListener {
    fun onMeetingRoomJoinCompleted() {}
    fun onMeetingRoomLeaveCompleted() {}
    fun onMeetingEnded() {}
}

interface DytePluginEventsListener {
    fun onPluginActivated(plugin: DytePlugin) {}
    fun onPluginDeactivated(plugin: DytePlugin) {}
}

interface DyteDataUpdateListener {
    fun onPluginsUpdates(plugins: List<DytePlugin>) {}
}

package com.galridex.reader.activity

import io.dyte.core.listeners.DyteDataUpdateListener
import io.dyte.core.models.DytePlugin

/**
 * Keeps the class's plugin configured: when the meeting's plugins change and it is among the active
 * ones, the config is sent to it again.
 */
class MeetingEvents(
    private val pluginId: String,
    private val activity: DyteMeetingActivity,
    private val config: HashMap<String, out Any>,
) : DyteDataUpdateListener {
    override fun onPluginsUpdates(plugins: List<DytePlugin>) {
        plugins.filter { it.id == pluginId && it.isActive }
            .forEach { it.sendData(config["eventName"].toString(), config) }
    }
}

package com.galridex.reader.activity

import io.dyte.core.listeners.DytePluginEventsListener
import io.dyte.core.models.DytePlugin

/**
 * Sends the meeting screen's plugin config (dark mode) to the class's plugin once it is activated.
 */
class ConfigListener(
    private val config: HashMap<String, out Any>,
    private val darkMode: Boolean,
    private val activity: DyteMeetingActivity,
    private val pluginId: String,
) : DytePluginEventsListener {
    override fun onPluginActivated(plugin: DytePlugin) {
        if (plugin.id == pluginId) plugin.sendData(config["eventName"].toString(), mapOf("darkMode" to darkMode))
    }
}

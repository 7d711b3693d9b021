// Stand-in for Dyte core's DytePlugin (io.dyte:core; no registry serves Dyte): a meeting plugin that takes data.
package io.dyte.core.models

class DytePlugin(val id: String) {
    var isActive = false

    fun sendData(eventName: String, data: Any?) {}
}

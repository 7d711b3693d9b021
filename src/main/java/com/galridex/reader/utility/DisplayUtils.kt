package com.galridex.reader.utility

import java.util.TimeZone

/**
 * Helpers for what the screens display.
 */
object DisplayUtils {

    @JvmStatic
    fun currentTimeZone(): TimeZone = TimeZone.getDefault()
}

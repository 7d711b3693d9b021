package com.galridex.reader.utility

/** The app's settings by name (BASE_URL …), as AppConfig resolves them. */
object ConfigStore {
    @JvmStatic
    fun getValue(key: String): String = AppConfig.apiUrlResolver.resolve(key)
}

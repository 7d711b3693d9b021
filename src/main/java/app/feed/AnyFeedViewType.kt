package app.feed

/**
 * The kinds of rows in the store feed. Each row's AnyFeedMain stores key() as its data type, and
 * the adapter turns that into viewType and back. DEFAULT stands for any data type it does not know.
 */
enum class AnyFeedViewType(private val dataType: String, val viewType: Int) {
    STORE_CAROUSEL("store_carousel", 1),
    CONTINUE_WATCHING("continue_watching", 2),
    CATEGORY("category", 3),
    COURSE("course", 4),
    PACKAGE("package", 5),
    LIVE_SESSIONS("live_sessions", 6),
    MEMBERSHIP("membership", 7),
    LOADING("loading", 8),
    FOOTER("footer", 9),
    DEFAULT("default", 0);

    fun key(): String = dataType

    companion object {
        fun fromDataType(dataType: String?): AnyFeedViewType =
            values().firstOrNull { it.dataType == dataType } ?: DEFAULT

        fun fromViewType(viewType: Int): AnyFeedViewType =
            values().firstOrNull { it.viewType == viewType } ?: DEFAULT
    }
}

package app.feed

/**
 * Which store section a feed row shows. ALL_COURSES_LESS_COURSE is the single course list of a
 * store with four courses or fewer; CUSTOM_CURATED marks the organisation's own filters.
 */
enum class StoreSection {
    LIVE_SESSIONS,
    CUSTOM_CURATED,
    AVAILABLE_FREE,
    POPULAR,
    NEWLY_ADDED,
    TOP_RATED,
    PACKAGE,
    ALL_COURSES,
    ALL_COURSES_LESS_COURSE
}

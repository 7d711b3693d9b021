package com.galridex.reader.models

/**
 * A category of the store home: its label, how many courses it has, and its courses (the first
 * one's cover stands for the category).
 */
class HomeFeedCategories {
    var label: String? = null
    var count: Int? = null
    var courses: List<Course>? = null

    class Course {
        var id: String? = null
        var coverVersion: Int? = null
        var defaultCover: String? = null
    }
}

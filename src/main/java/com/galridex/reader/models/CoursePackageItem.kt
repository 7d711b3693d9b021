package com.galridex.reader.models

import java.io.Serializable

/**
 * A course inside a package: its id, title and cover (cover version and default cover).
 */
class CoursePackageItem : Serializable {
    var id: String? = null
    var title: String? = null
    var version: Int? = null
    var defaultCover: String? = null
}

package com.galridex.reader.fragments

import androidx.fragment.app.Fragment

/** A course's contents list; refreshNeeded asks it to load the course again when next shown. */
class CourseContentFragment : Fragment() {
    companion object {
        @JvmStatic
        var refreshNeeded = false
    }
}

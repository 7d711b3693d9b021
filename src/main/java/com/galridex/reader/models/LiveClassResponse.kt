package com.galridex.reader.models

/**
 * A live class of a course (GET v1/courses/{course_id}/liveclasses/{item_id}/get).
 */
class LiveClassResponse

package com.galridex.reader.entities

/**
 * The courses of a membership (GET content/membership/courses/get).
 */
class MembershipCourseResponse

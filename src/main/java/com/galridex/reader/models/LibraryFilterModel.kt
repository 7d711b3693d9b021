package com.galridex.reader.models

/**
 * The learner's library filters (GET v1/users/circleData/get).
 */
class LibraryFilterModel

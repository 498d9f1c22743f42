package com.altatix.course.model

/**
 * An external reference a lesson points at, as a short [title] and a full [url].
 */
data class CourseReading(
    val title: String,
    val url: String,
)

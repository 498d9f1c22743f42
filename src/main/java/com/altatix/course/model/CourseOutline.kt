package com.altatix.course.model

/**
 * An outline of a course: its [title], [summary], and [parts] as [OutlinePart]s.
 */
data class CourseOutline(
    val title: String,
    val summary: String,
    val parts: List<OutlinePart>,
)

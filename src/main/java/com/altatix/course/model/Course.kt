package com.altatix.course.model

/**
 * One course: a [title], a [summary], and its [parts], each grouping [CourseChapter]s of
 * [CourseLesson]s.
 */
data class Course(
    val title: String,
    val summary: String,
    val parts: List<CoursePart>,
)

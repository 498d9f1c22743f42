package com.altatix.course.model

/** A part: its [chapters] in order. */
data class CoursePart(
    val title: String,
    val chapters: List<CourseChapter>,
)

package com.altatix.course.model

/** A chapter: its [lessons] in order. */
data class CourseChapter(
    val id: String,
    val title: String,
    val summary: String,
    val lessons: List<CourseLesson>,
)

package com.altatix.course.model

import com.altatix.scene.model.Scene

/**
 * One lesson: its metadata ([id], [title], [summary], [minutes], [level], [learn]), the
 * [Scene] payload, and its reference reading in [readings] (see [CourseReading]), which
 * defaults to empty. [level] is free-form text rather than an enum.
 */
data class CourseLesson(
    val id: String,
    val title: String,
    val summary: String,
    val minutes: Int,
    val level: String,
    val learn: List<String>,
    val scene: Scene,
    val readings: List<CourseReading> = emptyList(),
)

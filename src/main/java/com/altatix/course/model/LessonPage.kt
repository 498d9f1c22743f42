/*
 * Bundles the data for one lesson page: its chapter's id, number and title, the lesson's number
 * out of lessonCount, its text fields, a Scene, and readings, which default to empty.
 */
package com.altatix.course.model

import com.altatix.scene.model.Scene

data class LessonPage(
    val chapterId: String,
    val chapterNumber: Int,
    val chapterTitle: String,
    val lessonId: String,
    val lessonNumber: Int,
    val lessonCount: Int,
    val title: String,
    val summary: String,
    val minutes: Int,
    val level: String,
    val learn: List<String>,
    val scene: Scene,
    val readings: List<CourseReading> = emptyList(),
)

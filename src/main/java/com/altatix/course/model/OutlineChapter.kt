/*
 * Holds one outline chapter's id, number, title, summary and its lessons.
 */
package com.altatix.course.model

data class OutlineChapter(
    val id: String,
    val number: Int,
    val title: String,
    val summary: String,
    val lessons: List<OutlineLesson>,
)

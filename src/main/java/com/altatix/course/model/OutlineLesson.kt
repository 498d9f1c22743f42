/*
 * Holds one outline lesson's id, title, summary, step count, minutes and level.
 */
package com.altatix.course.model

data class OutlineLesson(
    val id: String,
    val title: String,
    val summary: String,
    val steps: Int,
    val minutes: Int,
    val level: String,
)

/*
 * Holds the tutor's answer and an optional step, null unless given.
 */
package com.altatix.course.tutor

data class TutorReply(
    val answer: String,
    val step: Int? = null,
)

package com.altatix.course.tutor

/**
 * A learner's question to the tutor.
 *
 * @property chapter The lesson's chapter id.
 * @property lesson The lesson id within the chapter.
 * @property step The 1-based step the learner is currently on.
 * @property question What they asked.
 * @property history Earlier turns in this conversation.
 * @property model The model to use for this turn, if any.
 * @property thinking The extended-thinking setting for this turn, if any.
 */
data class TutorRequest(
    val chapter: String,
    val lesson: String,
    val step: Int,
    val question: String,
    val history: List<TutorTurn> = emptyList(),
    val model: String? = null,
    val thinking: String? = null,
)

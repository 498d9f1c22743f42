package com.altatix.ai

/**
 * A model call that could not be made or answered, with a [code] for programs (such as AI_OFF)
 * and a [message] for a person.
 */
class AiFailure(
    val code: String,
    override val message: String,
    cause: Throwable? = null,
) : RuntimeException(message, cause)

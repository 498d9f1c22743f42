/*
 * Chooses the text a person sees: an AiFailure's own message, or else the fallback.
 */
package com.altatix.notification

import com.altatix.ai.AiFailure

/** Why a piece of work failed, in a [message] a person is shown. */
data class FailureReason(val message: String) {
    /**
     * Other throwables' messages are never shown.
     */
    companion object {
        /** An [AiFailure]'s own message, which is written for a person; else the [fallback]. */
        fun of(failure: Throwable, fallback: String) = FailureReason((failure as? AiFailure)?.message ?: fallback)
    }
}

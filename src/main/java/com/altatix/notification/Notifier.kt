/*
 * Reports work in two stages: begin returns a Running handle, and that handle is later told
 * whether the work was done, cancelled or failed.
 */
package com.altatix.notification

/**
 * Tells a person about work as it begins and ends. The library's caller hands in its own; [NONE]
 * tells nobody.
 */
interface Notifier {
    /** The [work] has begun; the returned [Running] is told how it ends. */
    fun begin(work: Work): Running

    /** One piece of work under way. */
    interface Running {
        fun done()

        fun cancelled()

        fun failed(reason: FailureReason)
    }

    companion object {
        /** A notifier that does nothing. */
        val NONE: Notifier = object : Notifier, Running {
            // Returns itself as the handle, so one object serves every piece of work.
            override fun begin(work: Work): Running = this

            override fun done() {}

            override fun cancelled() {}

            override fun failed(reason: FailureReason) {}
        }
    }
}

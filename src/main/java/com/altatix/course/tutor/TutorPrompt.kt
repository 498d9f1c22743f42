package com.altatix.course.tutor

import com.altatix.course.model.LessonPage

/**
 * Renders a lesson page, the learner's place in it and the conversation so far into the
 * tutor's user prompt.
 */
internal object TutorPrompt {

    /**
     * The user message: the lesson in brief, every step of the scene with its dataflow,
     * tags, numbers, panel and callout, a marker on the step the learner is on, any
     * earlier turns, and the question.
     */
    fun user(page: LessonPage, at: Int, history: List<TutorTurn>, question: String): String = buildString {
        appendLine(
            "Lesson: ${page.chapterNumber}. ${page.chapterTitle} / ${page.title} " +
                "(lesson ${page.lessonNumber} of ${page.lessonCount}, ${page.level}).",
        )
        // A blank summary or an empty learn list is left out rather than printed empty.
        if (page.summary.isNotBlank()) appendLine(page.summary)
        if (page.learn.isNotEmpty()) appendLine("It teaches: ${page.learn.joinToString("; ")}.")

        page.readings.forEach { appendLine("Reading: ${it.title} (${it.url})") }

        // Block id to label. With duplicate ids the last block wins, and ids with no entry print
        // as the raw id.
        val names = page.scene.blocks.associate { it.id to it.label }

        appendLine()
        appendLine(
            "What the picture holds: " +
                page.scene.blocks.joinToString { "${it.label} (${it.kind}" +
                    if (it.detail.isNotBlank()) ": ${it.detail})" else ")" } + ".",
        )

        page.scene.steps.forEachIndexed { i, step ->
            appendLine()
            val phase = step.phase?.let { " [$it]" } ?: ""
            appendLine(
                "Step ${i + 1}$phase: ${step.title}" +
                    if (i + 1 == at) "   <- the learner is here" else "",
            )
            step.body.forEach { appendLine(it) }

            // The reverse flag swaps the link's ends, so the flow reads in the direction
            // the data actually moves.
            if (step.flows.isNotEmpty()) {
                val describe = step.flows.joinToString {
                    // The first link with a matching id is used.
                    val link = page.scene.links.firstOrNull { l -> l.id == it.link }
                    val from = if (it.reverse) link?.to else link?.from
                    val to = if (it.reverse) link?.from else link?.to
                    "${names[from] ?: from} \u2192 ${names[to] ?: to} (${it.kind.id})"
                }
                appendLine("Moving: $describe.")
            }

            if (step.badges.isNotEmpty()) {
                appendLine(
                    "Tags: " + step.badges.joinToString {
                        "${names[it.block] ?: it.block} ${it.text}"
                    } + ".",
                )
            }
            if (step.alerts.isNotEmpty()) {
                appendLine("In trouble: ${step.alerts.joinToString { names[it] ?: it }}.")
            }
            if (step.metrics.isNotEmpty()) {
                appendLine("Numbers: ${step.metrics.joinToString { "${it.label} ${it.value}" }}.")
            }
            // Each row is trimmed, so a row with a blank label or value leaves no stray space.
            step.panel?.let { panel ->
                appendLine("${panel.title}: " + panel.rows.joinToString { "${it.label} ${it.value}".trim() } + ".")
            }
            // The callout's kind id is capitalised as the prefix, e.g. "note" becomes "Note: ...".
            step.callout?.let { appendLine("${it.kind.id.replaceFirstChar(Char::uppercase)}: ${it.text}") }
        }

        if (history.isNotEmpty()) {
            appendLine()
            appendLine("The conversation so far:")
            history.forEach {
                appendLine("Learner: ${it.question}")
                appendLine("Tutor: ${it.answer}")
            }
        }

        appendLine()
        // Uses append, not appendLine, so the prompt ends on the question with no trailing
        // newline.
        append("The learner asks, at step $at: $question")
    }

}

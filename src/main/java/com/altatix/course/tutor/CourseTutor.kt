package com.altatix.course.tutor

import com.altatix.ai.AiFailure
import com.altatix.ai.AiModels
import com.altatix.ai.ModelChoice
import com.altatix.ai.ModelJson
import com.altatix.course.CourseException
import com.altatix.course.model.LessonPage
import com.altatix.notification.FailureReason
import com.altatix.notification.Notifier
import com.altatix.notification.Work
import dev.langchain4j.data.message.SystemMessage
import dev.langchain4j.data.message.UserMessage
import dev.langchain4j.model.chat.request.ChatRequest
import java.util.concurrent.CancellationException
import tools.jackson.databind.JsonNode
import tools.jackson.databind.json.JsonMapper

/**
 * The lesson tutor. The answer comes back as JSON, and anything flatter becomes the answer's text rather than an error.
 */
class CourseTutor(
    private val models: AiModels,
    private val notifier: Notifier = Notifier.NONE,
    private val maxOutputTokens: Int = 700,
) {
    /**
     * Answers the learner's question about one step of the lesson, reporting the work through the notifier.
     */
    suspend fun ask(page: LessonPage, request: TutorRequest): TutorReply {
        if (!models.settings.available) {
            throw AiFailure("AI_OFF", "Set up AI in Settings to ask the tutor.")
        }
        // Trimmed first, so a whitespace-only question counts as empty.
        val question = request.question.trim()
        if (question.isEmpty()) throw CourseException(400, "Ask a question about the lesson.")
        val stepCount = page.scene.steps.size
        // Steps are 1-based; a lesson with no steps rejects every request.
        if (request.step !in 1..stepCount) {
            throw CourseException(400, "This lesson has steps 1 to $stepCount.")
        }

        // Counted in characters, on the trimmed question plus every earlier turn. A 100-character
        // question after two 30,000-character turns makes 60,100, over the limit.
        val told = question.length + request.history.sumOf { it.question.length + it.answer.length }
        if (told > MAX_CONVERSATION) {
            throw CourseException(
                413,
                "This conversation is long. Clear it to start a new one; the lesson stays where it is.",
            )
        }

        val prompt = TutorPrompt.user(page, request.step, request.history, question)

        val chatRequest =
            ChatRequest
                .builder()
                .messages(SystemMessage.from(SYSTEM), UserMessage.from(prompt))
                .maxOutputTokens(maxOutputTokens)
                .build()

        // Cancellation is caught before the general `Exception` so it shows as cancelled rather than as a failure.
        val work = notifier.begin(Work(PURPOSE, "Tutor's answer"))
        try {
            // A null reply text becomes empty, which read turns into the fixed message.
            val reply = read(models.choosing(ModelChoice(request.model, request.thinking)).chat(PURPOSE, chatRequest).aiMessage().text().orEmpty(), stepCount)
            work.done()
            return reply
        } catch (cancelled: CancellationException) {
            work.cancelled()
            throw cancelled
        } catch (failure: Exception) {
            work.failed(FailureReason.of(failure, "The tutor could not answer."))
            // Reported once, then rethrown so the caller still sees the failure.
            throw failure
        }
    }

    /**
     * Take the answer out of the model's JSON, and never let bad JSON become a broken course page: the whole reply
     * becomes the answer instead. A model cannot make the tutor useless.
     */
    internal fun read(
        text: String,
        steps: Int,
    ): TutorReply {
        // Any parse failure yields null and falls through to the fallback below.
        val node = runCatching { JSON.readTree(ModelJson.unfenced(text)) }.getOrNull()
        val reply = node?.takeIf { it.isObject }
        val answer = reply?.get("answer")?.takeIf { it.isString }?.asString()?.trim().orEmpty()
        if (answer.isEmpty()) {
            // No usable "answer" (bad JSON, not an object, missing, non-string or blank) shows the
            // whole trimmed reply, so a JSON object without "answer" is shown as raw JSON. Only an
            // empty reply gets the fixed message.
            return TutorReply(answer = text.trim().ifEmpty { "The tutor gave no answer. Ask again?" })
        }
        // A step outside 1..steps or not a number becomes null instead of an error. With 5 steps,
        // a reply naming step 7 keeps its answer but points at no step.
        val step =
            reply?.get("step")?.takeIf { it.isNumber }?.asInt()?.takeIf { it in 1..steps }
        return TutorReply(answer, step)
    }

    companion object {
        /** The purpose name used for the model call and the notification. */
        const val PURPOSE = "course-tutor"

        // Upper bound, in characters, on the question plus the whole history.
        const val MAX_CONVERSATION = 60_000

        private val JSON = JsonMapper.builder().build()

        // The tutor's instructions; the request carries no tools.
        private val SYSTEM =
            """
            You are the tutor of an interactive software engineering course. Each lesson is a picture stepped through: blocks on a
            floor (users, servers, databases, queues…), dots moving along links, numbers changing, a few sentences per step.
            The learner is watching one step and asks you about it.

            Answer in plain words, two to five short sentences, for someone learning. Ground the answer in the lesson; when you
            go beyond it with general knowledge, say so briefly. Use **bold** for the one phrase that matters. No headings,
            no lists longer than three items. If a step of this lesson shows the answer, name it by its number.

            Reply with JSON only: {"answer": "<your answer>", "step": <the step that shows it, or null>}
            """.trimIndent()
    }
}

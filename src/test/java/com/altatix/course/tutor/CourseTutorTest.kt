/*
 * Tests the tutor's checks that run before any model call, and how it reads a model's text into a
 * reply. The settings point at port 9, but no request here reaches it, since each one is refused
 * first.
 */
package com.altatix.course.tutor

import com.altatix.ai.AiModels
import com.altatix.ai.AiSettings
import com.altatix.course.CourseException
import com.altatix.course.CourseManager
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class CourseTutorTest {
    /** Set up, but never called: every request here is refused before the model is asked. */
    private val tutor = CourseTutor(AiModels(AiSettings("http://localhost:9/v1", "key", "m")))

    @Test
    fun `refuses an empty question, a step out of range and a long conversation`() = runBlocking {
        val page = CourseManager().lesson("web", "request-path")
        fun refusal(request: TutorRequest) = assertThrows<CourseException> { runBlocking { tutor.ask(page, request) } }
        val asked = TutorRequest("web", "request-path", 1, "Why?")

        assertEquals(400 to "Ask a question about the lesson.", refusal(asked.copy(question = "  ")).let { it.status to it.message })
        // The lesson has three steps, so step 4 is out of range.
        assertEquals(400 to "This lesson has steps 1 to 3.", refusal(asked.copy(step = 4)).let { it.status to it.message })
        // The two strings hold 59,997 characters together, enough for the history to be refused
        // with 413.
        val long = TutorTurn("q".repeat(30_000), "a".repeat(29_997))
        assertEquals(413, refusal(asked.copy(history = listOf(long))).status)
    }

    @Test
    fun `reads the model's reply`() {
        // The fence is removed and the answer's padding is trimmed.
        assertEquals(TutorReply("Because it waits.", 2), tutor.read("```json\n{\"answer\": \" Because it waits. \", \"step\": 2}\n```", 3))
        // Step 7 is past the lesson's 3 steps, so the step is dropped and the answer is kept.
        assertEquals(TutorReply("Because it waits."), tutor.read("{\"answer\": \"Because it waits.\", \"step\": 7}", 3))
        // JSON with no answer becomes the answer text itself, trimmed.
        assertEquals(TutorReply("{\"step\": 2}"), tutor.read(" {\"step\": 2} ", 3))
        // Blank text gives a fixed prompt to ask again.
        assertEquals(TutorReply("The tutor gave no answer. Ask again?"), tutor.read("  ", 3))
    }
}

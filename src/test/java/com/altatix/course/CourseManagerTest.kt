/*
 * Tests CourseManager against the shipped course and against a local HTTP server that answers like
 * an OpenAI-compatible chat endpoint. The notifier writes each event into heard, so a test can
 * check the order: begin, then done or failed. withModel starts the server and builds a manager
 * whose tutor calls that server. It runs the test body, stops the server even if the body fails,
 * and returns the raw request bodies so a test can check the model name and messages sent.
 */
package com.altatix.course

import com.altatix.ai.AiFailure
import com.altatix.ai.AiModels
import com.altatix.ai.AiSettings
import com.altatix.course.tutor.CourseTutor
import com.altatix.course.tutor.TutorReply
import com.altatix.course.tutor.TutorRequest
import com.altatix.notification.FailureReason
import com.altatix.notification.Notifier
import com.altatix.notification.Work
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import tools.jackson.databind.json.JsonMapper

class CourseManagerTest {
    /**
     * JUnit makes a new instance for each test method by default, so each test starts with an
     * empty list.
     */
    private val heard = ArrayList<String>()

    /**
     * One object is both notifier and handle, so every event lands in the same list.
     */
    private val notifier = object : Notifier, Notifier.Running {
        override fun begin(work: Work) = this.also { heard += "begin ${work.purpose}" }

        override fun done() { heard += "done" }

        override fun cancelled() { heard += "cancelled" }

        override fun failed(reason: FailureReason) { heard += "failed" }
    }

    /**
     * Runs [block] against an OpenAI-compatible endpoint on a free loopback port that answers with
     * [status] and [content] as the assistant's message, and returns what it was sent.
     */
    private fun withModel(status: Int, content: String, block: suspend (CourseManager) -> Unit): List<String> {
        // Appended from the server's handler thread and read only after the server stops.
        val sent = ArrayList<String>()
        // Port 0 lets the system pick a free port; the second 0 asks for the default backlog.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The settings' base URL ends in /v1, so the client's chat calls reach this path.
        server.createContext("/v1/chat/completions") { exchange ->
            sent += exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // Jackson escapes the content, so fenced text with quotes and newlines stays a valid
            // JSON string.
            val body = """{"id":"1","object":"chat.completion","created":0,"model":"m","choices":[{"index":0,""" +
                """"message":{"role":"assistant","content":${JsonMapper.builder().build().writeValueAsString(content)}},"finish_reason":"stop"}]}"""
            exchange.responseHeaders.add("Content-Type", "application/json")
            // A length of 0 sends a chunked body of any size; with status 500 the client sees an
            // error even though the body is well formed.
            exchange.sendResponseHeaders(status, 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        try {
            // Every field is set, so the settings are available and the tutor calls this server.
            val settings = AiSettings("http://127.0.0.1:${server.address.port}/v1", "key", "tutor-model")
            runBlocking { block(CourseManager(CourseTutor(AiModels(settings), notifier))) }
        } finally {
            // In finally, so a failing assertion inside the block still frees the port.
            server.stop(0)
        }
        return sent
    }

    @Test
    fun `gives the outline of the shipped course`() = runBlocking {
        val outline = CourseManager().outline()
        assertEquals(listOf("The basics", "Growing the system"), outline.parts.map { it.title })
        val queues = outline.parts[1].chapters.single()
        assertEquals(2, queues.number)
        assertEquals(listOf("queue"), queues.lessons.map { it.id })
        assertEquals(3, queues.lessons.single().steps)
        assertEquals("Intermediate", queues.lessons.single().level)
    }

    @Test
    fun `gives a lesson page, and 404 for what the course does not have`() = runBlocking {
        val page = CourseManager().lesson("web", "database")
        assertEquals(1, page.chapterNumber)
        assertEquals(2 to 2, page.lessonNumber to page.lessonCount)
        assertEquals("what a query is", page.learn[1])
        assertEquals(listOf("db"), page.scene.steps[2].alerts)

        // An unknown chapter and an unknown lesson in a known chapter both give 404.
        assertEquals(404, assertThrows<CourseException> { runBlocking { CourseManager().lesson("nope", "database") } }.status)
        assertEquals(404, assertThrows<CourseException> { runBlocking { CourseManager().lesson("web", "nope") } }.status)
    }

    @Test
    fun `asks the tutor through the model`() {
        // The reply comes inside a json fence, so this also checks that the tutor unfences it
        // before reading it.
        val sent = withModel(200, "```json\n{\"answer\": \"It waits for the server.\", \"step\": 2}\n```") { manager ->
            val reply = manager.ask(TutorRequest("web", "request-path", 2, "Why does the browser wait?", model = "other-model"))
            assertEquals(TutorReply("It waits for the server.", 2), reply)
        }
        val request = JsonMapper.builder().build().readTree(sent.single())
        // The request's model overrides tutor-model from the settings for this call only.
        assertEquals("other-model", request["model"].asString())
        // The second message ends with the step number and the question as asked.
        assertTrue(request["messages"][1]["content"].asString().endsWith("The learner asks, at step 2: Why does the browser wait?"))
        assertEquals(listOf("begin ${CourseTutor.PURPOSE}", "done"), heard)
    }

    @Test
    fun `refuses a question when no tutor can answer it`() = runBlocking {
        val request = TutorRequest("nope", "nope", 1, "Why?")
        // This gives 409 rather than 404 even though the chapter and lesson are unknown, so the
        // missing tutor is found before the lesson is looked up.
        assertEquals(409, assertThrows<CourseException> { runBlocking { CourseManager().ask(request) } }.status)
        // Settings with only a model are not available, so asking fails with AI_OFF and no call
        // goes out.
        val off = CourseManager(CourseTutor(AiModels(AiSettings(model = "m")), notifier))
        assertEquals("AI_OFF", assertThrows<AiFailure> { runBlocking { off.ask(request.copy(chapter = "queues", lesson = "queue")) } }.code)
    }

    @Test
    fun `reports a failed model call`() {
        // Status 500 makes the model call throw, which AiModels wraps with the purpose in its
        // message.
        withModel(500, "broken") { manager ->
            val failure = assertThrows<AiFailure> { runBlocking { manager.ask(TutorRequest("queues", "queue", 1, "Why a queue?")) } }
            assertTrue(failure.message.contains(CourseTutor.PURPOSE))
        }
        // The work still ends on the notifier, as failed rather than done.
        assertEquals(listOf("begin ${CourseTutor.PURPOSE}", "failed"), heard)
    }
}

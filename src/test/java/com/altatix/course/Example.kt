/*
 * Runs the course end to end from a command line. It reads the outline and prints its parts,
 * chapters and lessons. Next it opens the first lesson of the first chapter and prints its steps
 * and readings. Last, it asks the tutor a question at step 2. The model endpoint comes from
 * environment variables, each with a local default.
 */
package com.altatix.course

import com.altatix.ai.AiModels
import com.altatix.ai.AiSettings
import com.altatix.course.tutor.CourseTutor
import com.altatix.course.tutor.TutorRequest
import kotlinx.coroutines.runBlocking

/**
 * Runs every job once: the outline, the first lesson's page and a question to the tutor about its
 * step 2. The model is the one AI_BASE_URL, AI_API_KEY and AI_MODEL name; by default the stand-in
 * stubs/model_server.py on port 8765.
 */
fun main() = runBlocking {
    // Each variable falls back on its own, so setting only AI_MODEL keeps the local address and
    // key.
    val settings = AiSettings(
        baseUrl = System.getenv("AI_BASE_URL") ?: "http://localhost:8765/v1",
        apiKey = System.getenv("AI_API_KEY") ?: "stand-in",
        model = System.getenv("AI_MODEL") ?: "stand-in",
    )
    // No notifier is passed here.
    val manager = CourseManager(CourseTutor(AiModels(settings)))

    val outline = manager.outline()
    println("${outline.title}: ${outline.summary}")
    outline.parts.forEach { part ->
        println("\n${part.title}")
        part.chapters.forEach { chapter ->
            println("  ${chapter.number}. ${chapter.title}")
            chapter.lessons.forEach { println("     - ${it.title} (${it.steps} steps, ${it.minutes} min)") }
        }
    }

    // first() throws if the course has no part or the part has no chapter.
    val chapter = outline.parts.first().chapters.first()
    val page = manager.lesson(chapter.id, chapter.lessons.first().id)
    println("\nLesson ${page.lessonNumber} of ${page.lessonCount}: ${page.title} (${page.level}, ${page.minutes} min)")
    println(page.summary)
    page.learn.forEach { println("  * $it") }
    // Steps are shown numbered from 1, the same numbering the tutor's step uses.
    page.scene.steps.forEachIndexed { i, step ->
        println("\nStep ${i + 1}: ${step.title}")
        step.body.forEach { println("  $it") }
    }
    page.readings.forEach { println("\nReading: ${it.title} <${it.url}>") }

    val question = "Why does the browser wait while the server works?"
    // The page's own ids are used, so the question is about the lesson just printed.
    val reply = manager.ask(TutorRequest(page.chapterId, page.lessonId, 2, question))
    println("\nQ (at step 2): $question\nA: ${reply.answer} (step ${reply.step})")
}

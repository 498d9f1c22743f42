/*
 * Tests CourseReader on the shipped course and on small courses built in memory. read takes a
 * lookup from file path to text; a map's get returns null for a path it lacks, and the reader
 * reports that file as missing. Each refusal is an IllegalStateException whose message names the
 * file, then the lesson, block or step, and then the mistake.
 */
package com.altatix.course.content

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class CourseReaderTest {
    /**
     * An index with one part listing chapter c, so the reader looks for chapters/c.yaml.
     */
    private val index = "title: T\nparts:\n  - title: P\n    chapters: [c]\n"

    /** A chapter c of one lesson l, its block and step fields replaced where a case says so. */
    private fun chapter(block: String = "{id: b, kind: server, label: B}", step: String = "{title: S, body: [x]}", more: String = "") =
        "title: C\nlessons:\n  - id: l\n    title: L\n    blocks: [$block]\n    steps: [$step]\n$more"

    /**
     * Passes the map's get as the file lookup and returns the error message; the test fails if
     * read succeeds.
     */
    private fun refusal(vararg files: Pair<String, String>): String? =
        assertThrows<IllegalStateException> { CourseReader.read(mapOf(*files)::get) }.message

    @Test
    fun `reads the shipped course and any other`() {
        val shipped = CourseReader.read()
        assertEquals(listOf("web", "queues"), shipped.parts.flatMap { it.chapters }.map { it.id })
        assertEquals(3, shipped.parts.flatMap { it.chapters }.sumOf { it.lessons.size })

        // The lesson gives no level or minutes, so the Beginner and 1 checked below are the
        // reader's defaults.
        val lesson = CourseReader.read(mapOf("course.yaml" to index, "chapters/c.yaml" to chapter(more = "    learn: [ one ]\n"))::get)
            .parts.single().chapters.single().lessons.single()
        assertEquals(listOf("one"), lesson.learn)
        assertEquals("Beginner", lesson.level)
        assertEquals(1, lesson.minutes)
        assertEquals("B", lesson.scene.blocks.single().label)
    }

    @Test
    fun `names the place of each mistake in a file`() {
        // With no files at all, the index itself is reported missing.
        assertEquals("Course content, course.yaml: the file is missing.", refusal())
        assertEquals(
            "Course content, course.yaml: \"chapter\" is not a field here (a comma in an unquoted value? quote it); " +
                "the fields are title, summary, parts.",
            refusal("course.yaml" to index + "chapter: x\n"),
        )
        // Listing c twice is refused even though its file is valid.
        assertEquals(
            "Course content, course.yaml: chapter c is listed twice.",
            refusal("course.yaml" to index.replace("[c]", "[c, c]"), "chapters/c.yaml" to chapter()),
        )
        // A chapter file that states an id must use the name it is listed under.
        assertEquals("Course content, chapters/c.yaml: its id is d, not c.", refusal("course.yaml" to index, "chapters/c.yaml" to "id: d\n" + chapter()))
        // An empty lesson list is refused rather than read as an empty chapter.
        assertEquals("Course content, chapters/c.yaml: it has no lessons.", refusal("course.yaml" to index, "chapters/c.yaml" to "title: C\nlessons: []\n"))
        // An http URL is refused because a reading needs an absolute HTTPS URL.
        assertEquals(
            "Course content, chapters/c.yaml, lesson l: a reading needs an absolute HTTPS URL.",
            refusal("course.yaml" to index, "chapters/c.yaml" to chapter(more = "    readings: [{title: R, url: 'http://example.org'}]\n")),
        )
    }

    @Test
    fun `names the place of each mistake in a scene`() {
        fun lesson(chapter: String) = refusal("course.yaml" to index, "chapters/c.yaml" to chapter)

        // An unknown lesson field is refused, and the message lists every field a lesson takes.
        assertEquals(
            "Course content, chapters/c.yaml, lesson l: \"colour\" is not a field here (a comma in an unquoted value? quote it); " +
                "the fields are id, level, learn, minutes, readings, title, summary, blocks, links, steps.",
            lesson(chapter(more = "    colour: red\n")),
        )
        // The place names the block by its id, b.
        assertEquals("Course content, chapters/c.yaml, lesson l, block b: label is missing.", lesson(chapter(block = "{id: b, kind: server}")))
        assertEquals("Course content, chapters/c.yaml, lesson l, step 1: body is not a list.", lesson(chapter(step = "{title: S, body: x}")))
        // Only the text before ": Cannot" is compared, because the rest comes from Jackson's own
        // error.
        assertEquals(
            "Course content, chapters/c.yaml, lesson l, step 1, a flow: kind is not what the format takes",
            lesson(chapter(step = "{title: S, flows: [{link: k, kind: shout}]}"))?.substringBefore(": Cannot"),
        )
        // Block kinds are checked as the scene compiler does it, so its problem text appears with
        // the lesson's place in front.
        assertEquals(
            "Course content, chapters/c.yaml, lesson l, block b: there is no look for kind castle; " +
                "the kinds are user, server, database, queue, worker.",
            lesson(chapter(block = "{id: b, kind: castle, label: B}")),
        )
    }
}

/*
 * Turns a course written as YAML files into a Course. course.yaml lists parts and the chapter ids
 * each part holds; each id names a file chapters/<id>.yaml, and each lesson in a chapter is
 * compiled into a scene by COMPILER. Reading is all-or-nothing: every check throws an
 * IllegalStateException, through fail or error, whose message starts with "Course content," and
 * names the file, lesson and spot at fault. Allowed keys are checked by hand with only() for the
 * course, parts, chapters and readings. A lesson's scene fields go through Jackson's strict
 * binding of SceneScript instead, and script() rewrites its errors into the same form.
 */
package com.altatix.course.content

import com.altatix.course.model.Course
import com.altatix.course.model.CourseChapter
import com.altatix.course.model.CourseLesson
import com.altatix.course.model.CoursePart
import com.altatix.course.model.CourseReading
import com.altatix.jackson.mapElements
import com.altatix.scene.look.Looks
import com.altatix.scene.script.SceneCompiler
import com.altatix.scene.script.SceneScript
import com.altatix.scene.script.ScriptLimits
import com.altatix.scene.script.ScriptResult
import java.net.URI
import kotlin.math.ceil
import tools.jackson.databind.DatabindException
import tools.jackson.databind.DeserializationFeature
import tools.jackson.databind.JsonNode
import tools.jackson.databind.exc.MismatchedInputException
import tools.jackson.databind.exc.UnrecognizedPropertyException
import tools.jackson.databind.module.SimpleModule
import tools.jackson.dataformat.yaml.YAMLMapper
import tools.jackson.module.kotlin.KotlinFeature
import tools.jackson.module.kotlin.KotlinModule

/** Reads a course from its YAML files into a [Course], giving a precise place to any mistake. */
object CourseReader {
    /** Reads the course files strictly: unknown fields fail, and every string is trimmed. */
    private val YAML: YAMLMapper = YAMLMapper.builder()
        .addModule(
            KotlinModule.Builder()
                .configure(KotlinFeature.NullToEmptyCollection, true)
                .configure(KotlinFeature.NullIsSameAsDefault, true)
                .build(),
        )
        .addModule(SimpleModule().addDeserializer(String::class.java, TrimmedText))
        .enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        .build()

    /** The resource folder the course is read from. */
    private const val ROOT = "course"

    /** How fast a learner reads, for estimating a lesson's length. */
    private const val WORDS_A_MINUTE = 130

    /**
     * The allowed keys at each level, checked by only(); lessons have no such set because
     * SceneScript binding rejects their unknown fields.
     */
    private val COURSE_KEYS = setOf("title", "summary", "parts")
    private val PART_KEYS = setOf("title", "chapters")
    private val CHAPTER_KEYS = setOf("id", "title", "summary", "level", "lessons")
    private val READING_KEYS = setOf("title", "url")

    /** The fields a lesson has besides those of its [SceneScript]. */
    private val LESSON_ONLY = listOf("id", "level", "learn", "minutes", "readings")

    /** Reads the course shipped with the library. */
    fun read(): Course = read { path ->
        CourseReader::class.java.classLoader
            .getResource("$ROOT/$path")
            ?.readBytes()
            ?.toString(Charsets.UTF_8)
    }

    /**
     * Reads a course through [load], which returns a file's text by its path within the course
     * folder (such as `chapters/<id>.yaml`), or `null` when it is absent.
     */
    fun read(load: (String) -> String?): Course {
        // tree fails unless course.yaml exists and parses to a mapping; only then rejects any
        // top-level key outside COURSE_KEYS.
        val index = only(tree("course.yaml", load), COURSE_KEYS, "course.yaml")
        // Each part entry is checked against PART_KEYS; its chapters list holds plain id strings,
        // and each id loads and checks a whole chapter file right here.
        val parts = list(index, "parts", "course.yaml").map { only(it, PART_KEYS, "course.yaml") }.map { fields ->
            CoursePart(
                title = text(fields, "title", "course.yaml"),
                chapters = list(fields, "chapters", "course.yaml")
                    .map { chapter(it.asString(), load) },
            )
        }

        // Ids are collected across all parts, so a chapter may appear only once in the whole
        // course, not just once per part.
        val ids = parts.flatMap { it.chapters }.map { it.id }
        // groupBy keeps first-seen order, so for ids [a, b, a, b] the message names a.
        ids.groupBy { it }.filterValues { it.size > 1 }.keys.firstOrNull()?.let {
            fail("course.yaml", "chapter $it is listed twice")
        }

        // The title is required, while an absent summary becomes an empty string.
        return Course(
            title = text(index, "title", "course.yaml"),
            summary = textOr(index, "summary"),
            parts = parts,
        )
    }

    /** Reads and checks the chapter's file `"chapters/$id.yaml"`. */
    private fun chapter(id: String, load: (String) -> String?): CourseChapter {
        val file = "chapters/$id.yaml"
        val fields = only(tree(file, load), CHAPTER_KEYS, file)

        // The id field is optional and defaults to the listed id; if it is given, it must match
        // the file name exactly after trimming.
        val declared = textOr(fields, "id", id)
        if (declared != id) fail(file, "its id is $declared, not $id")

        // A chapter without a level is Beginner; each lesson inherits this unless it sets its own.
        val level = textOr(fields, "level", "Beginner")
        val lessons = list(fields, "lessons", file).map { lesson(it, file, level) }

        // list already fails when lessons is absent, so this catches an explicitly empty list.
        if (lessons.isEmpty()) fail(file, "it has no lessons")
        lessons.groupBy { it.id }.filterValues { it.size > 1 }.keys.firstOrNull()?.let {
            fail(file, "lesson $it is there twice")
        }

        return CourseChapter(
            id = id,
            title = text(fields, "title", file),
            summary = textOr(fields, "summary"),
            lessons = lessons,
        )
    }

    /**
     * Builds one lesson; where prefixes every message from here on, for example "chapters/a.yaml,
     * lesson b".
     */
    private fun lesson(fields: JsonNode, file: String, chapterLevel: String): CourseLesson {
        val id = text(fields, "id", file)
        val where = "$file, lesson $id"
        val title = text(fields, "title", where)

        // A refused script reports all its problems at once, one per line, each in the same
        // "Course content," form as fail.
        val scene = when (val result = COMPILER.compile(script(fields, where))) {
            is ScriptResult.Compiled -> result.scene
            is ScriptResult.Refused -> error(
                result.problems.joinToString("\n") { "Course content, ${it.describe(where)}." },
            )
        }

        // Counts whitespace-separated pieces in every body line and callout of every step.
        val words = scene.steps.sumOf { step ->
            (step.body + listOfNotNull(step.callout?.text)).sumOf { it.split(Regex("\\s+")).size }
        }
        // An explicit minutes value wins; otherwise words at WORDS_A_MINUTE plus a quarter minute
        // per step, rounded up, at least 1. For example, 260 words over 4 steps give 2 + 1 = 3
        // minutes, and 100 words over 2 steps give about 1.27, rounded up to 2.
        val minutes = fields["minutes"]?.asInt()
            ?: maxOf(1, ceil((words.toDouble() / WORDS_A_MINUTE) + scene.steps.size * 0.25).toInt())

        // Readings are optional: without a where, an absent field yields an empty list.
        val readings = list(fields, "readings").map { item ->
            only(item, READING_KEYS, "$where, a reading")
            val url = text(item, "url", where)
            // A URL that the URI constructor cannot parse counts as null, so it gets the same
            // message as a wrong scheme.
            val uri = runCatching { URI(url) }.getOrNull()
            // Only https URLs with a host pass; relative URLs and other schemes fail.
            if (uri == null || uri.scheme != "https" || uri.host == null) {
                fail(where, "a reading needs an absolute HTTPS URL")
            }
            CourseReading(text(item, "title", where), url)
        }

        // A lesson's own level overrides the chapter's level; learn entries are trimmed here
        // because tree nodes skip the TrimmedText deserializer.
        return CourseLesson(
            id = id,
            title = title,
            summary = textOr(fields, "summary"),
            minutes = minutes,
            level = textOr(fields, "level", chapterLevel),
            learn = list(fields, "learn").map { it.asString().trim() },
            scene = scene,
            readings = readings,
        )
    }

    /**
     * The scene script a lesson holds: its fields without those only a lesson has
     * ([LESSON_ONLY]), read as a [SceneScript].
     */
    internal fun script(lesson: JsonNode, where: String): SceneScript {
        // Checking blocks and steps first gives a plain missing or not-a-list message before
        // binding could report them in its own terms.
        list(lesson, "blocks", where)
        list(lesson, "steps", where)
        // A fresh object holds every field except LESSON_ONLY, so the lesson's own fields never
        // reach the strict SceneScript binding.
        val written = YAML.createObjectNode()
        lesson.properties().forEach { (name, value) ->
            if (name !in LESSON_ONLY) written.set(name, value)
        }
        return try {
            YAML.treeToValue(written, SceneScript::class.java)
        } catch (error: UnrecognizedPropertyException) {
            // At the top level, the lesson-only fields are valid too, so they are listed beside
            // the ones SceneScript knows; deeper down, only the binding's known fields apply.
            val fields = if (error.path.size == 1) LESSON_ONLY else emptyList()
            fail(
                place(error, lesson, where),
                "\"${error.propertyName}\" is not a field here (a comma in an unquoted value? " +
                    "quote it); the fields are ${(fields + (error.knownPropertyIds ?: emptyList()).map { it.toString() }).joinToString()}",
            )
        } catch (error: MismatchedInputException) {
            // The deepest named field is the one at fault; "it" stands in when the path has no
            // name.
            val field = error.path.lastOrNull()?.propertyName ?: "it"
            val place = place(error, lesson, where)
            val problem = when {
                // This matches the Kotlin module's message for a required constructor value that
                // was absent or null.
                error.message?.contains("missing (therefore NULL)") == true ->
                    "$field is missing"
                // A target type that is a collection means a list was expected but something else
                // was given.
                error.targetType?.let { Collection::class.java.isAssignableFrom(it) } == true ->
                    "$field is not a list"
                else -> "$field is not what the format takes: ${error.originalMessage?.lineSequence()?.firstOrNull()}"
            }
            fail(place, problem)
        } catch (error: DatabindException) {
            fail(
                place(error, lesson, where),
                "it could not be read: ${error.originalMessage?.lineSequence()?.firstOrNull()}",
            )
        }
    }

    /** The place inside a lesson a reading error comes from, in words a reader recognises. */
    private fun place(error: DatabindException, lesson: JsonNode, where: String): String {
        // The last reference is the failing field itself, which the message names separately, so
        // it is left out of the place.
        val path = error.path.dropLast(1)
        val parts = ArrayList<String>()
        var node: JsonNode? = lesson
        var i = 0
        while (i < path.size) {
            val name = path[i].propertyName
            // An index counts only when the next reference has no property name, that is, when it
            // is an array position belonging to this field.
            val index = path.getOrNull(i + 1)?.index.takeIf {
                path.getOrNull(i + 1)?.propertyName == null
            }
            // node follows the same path through the lesson's tree so that a block's own id can be
            // shown.
            node = name?.let { node?.get(it) }
            if (index != null) {
                node = node?.get(index)
                // The index reference has been used up, so it is skipped together with the name.
                i++
            }
            i++
            val spot = when (name) {
                "blocks" -> "block ${node?.get("id")?.takeIf { it.isString }?.asString()?.trim()?.takeIf(String::isNotEmpty) ?: ((index ?: 0) + 1)}"
                "steps" -> "step ${(index ?: 0) + 1}"
                "rows" -> "a panel row"
                "ways" -> "way ${(index ?: 0) + 1}"
                "variants" -> "value ${(index ?: 0) + 1}"
                // A bare array position with no field name adds nothing.
                null -> null
                // A plain field is named only where the path ends.
                else -> index?.let { "a ${name.removeSuffix("s")}" } ?: "the $name".takeIf { i >= path.size }
            }
            // For example, the path [blocks, 2] on a block with id intro gives "…, block intro";
            // without an id it gives "…, block 3".
            if (spot != null) parts += spot
        }
        return (listOf(where) + parts).joinToString(", ")
    }

    /** Rejects any field not listed in [keys]. */
    private fun only(node: JsonNode, keys: Set<String>, where: String): JsonNode {
        // Non-mapping nodes pass unchanged; the text and list readers then report their fields as
        // missing.
        if (!node.isObject) return node
        // Only the first unknown key is named.
        node.propertyNames().firstOrNull { it !in keys }?.let { bad ->
            fail(
                where,
                "\"$bad\" is not a field here (a comma in an unquoted value? quote it); " +
                    "the fields are ${keys.joinToString()}",
            )
        }
        return node
    }

    private fun tree(path: String, load: (String) -> String?): JsonNode {
        // A null from load means the file is absent.
        val text = load(path) ?: fail(path, "the file is missing")
        return try {
            YAML.readTree(text)
        } catch (error: Exception) {
            // Only the first line of the parser's message is kept, so the error stays on one line.
            fail(path, "it is not YAML: ${error.message?.lineSequence()?.firstOrNull()}")
        }?.takeIf(JsonNode::isObject) ?: fail(path, "it is empty")
    }

    /**
     * Required text: absent, null, a list or mapping, and blank after trimming all count as
     * missing.
     */
    private fun text(node: JsonNode, field: String, where: String): String =
        node[field]?.takeIf { !it.isNull && !it.isContainer }?.asString()?.trim()?.takeIf { it.isNotEmpty() }
            ?: fail(where, "$field is missing")

    /**
     * Only absent, null or container values fall back; a blank string gives "", not the fallback.
     */
    private fun textOr(node: JsonNode, field: String, fallback: String = ""): String =
        node[field]?.takeIf { !it.isNull && !it.isContainer }?.asString()?.trim() ?: fallback

    /**
     * With a where, the field is required; without one, absence gives an empty list, and a
     * non-list is reported using the field name as the place.
     */
    private fun list(node: JsonNode, field: String, where: String? = null): List<JsonNode> {
        val value = node[field]
        if (value == null || value.isNull) return where?.let { fail(it, "$field is missing") } ?: emptyList()
        if (!value.isArray) fail(where ?: field, "$field is not a list")
        return mapElements(value) { it }
    }

    /**
     * Returns Nothing, so callers can use it after ?: or as a whole branch of an if.
     */
    private fun fail(where: String, what: String): Nothing =
        error("Course content, $where: $what.")

    /** Compiles each lesson's scene, allowing at most [MAX_STEPS] steps. */
    private val COMPILER = SceneCompiler(looks = Looks, limits = ScriptLimits(maxSteps = MAX_STEPS))

    /** The most steps a lesson's scene may have. */
    const val MAX_STEPS = 12
}

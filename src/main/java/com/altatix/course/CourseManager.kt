package com.altatix.course

import com.altatix.course.content.CourseReader
import com.altatix.course.model.Course
import com.altatix.course.model.CourseOutline
import com.altatix.course.model.LessonPage
import com.altatix.course.model.OutlineChapter
import com.altatix.course.model.OutlineLesson
import com.altatix.course.model.OutlinePart
import com.altatix.course.tutor.CourseTutor
import com.altatix.course.tutor.TutorReply
import com.altatix.course.tutor.TutorRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The business logic: read the course once, answer questions about it, pass questions to the
 * tutor.
 *
 * The course is read lazily on the first call; later calls reuse the stored value without taking
 * the lock. The read is a constructor argument so another course can be put behind it.
 */
class CourseManager(
    private val tutor: CourseTutor? = null,
    private val read: () -> Course = CourseReader::read,
) {
    /**
     * Held the one time that matters, the one reading the course. Everything after it takes the
     * course out of [course] and never comes here.
     */
    private val loading = Mutex()

    /**
     * Read without the lock in course(), so the value stored under the lock has to be seen by
     * other threads as soon as it is written.
     */
    @Volatile
    private var course: Course? = null

    /** The map: every part, its chapters, their lessons, in the order the course put them in. */
    suspend fun outline(): CourseOutline {
        val course = course()
        // Numbers and chapters come from the same course, so getValue always finds the chapter. If
        // two chapters share an id, both get the later one's number.
        val numbers = chapterNumbers(course)
        return CourseOutline(
            title = course.title,
            summary = course.summary,
            parts = course.parts.map { part ->
                OutlinePart(
                    title = part.title,
                    chapters = part.chapters.map { chapter ->
                        OutlineChapter(
                            id = chapter.id,
                            number = numbers.getValue(chapter.id),
                            title = chapter.title,
                            summary = chapter.summary,
                            lessons = chapter.lessons.map { lesson ->
                                OutlineLesson(
                                    id = lesson.id,
                                    title = lesson.title,
                                    summary = lesson.summary,
                                    steps = lesson.scene.steps.size,
                                    minutes = lesson.minutes,
                                    level = lesson.level,
                                )
                            },
                        )
                    },
                )
            },
        )
    }

    /**
     * One lesson, found by its chapter id and lesson id, or a CourseException with status 404 when
     * either is not in the course.
     */
    suspend fun lesson(chapter: String, lesson: String): LessonPage {
        val course = course()
        val found = course.parts.asSequence()
            .flatMap { it.chapters }
            .firstOrNull { it.id == chapter }
            ?: throw CourseException(404, "There is no chapter \"$chapter\" in the course.")
        val index = found.lessons.indexOfFirst { it.id == lesson }
        if (index < 0) throw CourseException(404, "There is no lesson \"$lesson\" in ${found.title}.")
        // Lessons count from 1: index 2 is shown as lesson 3 of lessonCount. When lesson ids
        // repeat, the first match wins.
        val item = found.lessons[index]
        return LessonPage(
            chapterId = found.id,
            chapterNumber = chapterNumbers(course).getValue(found.id),
            chapterTitle = found.title,
            lessonId = item.id,
            lessonNumber = index + 1,
            lessonCount = found.lessons.size,
            title = item.title,
            summary = item.summary,
            minutes = item.minutes,
            level = item.level,
            learn = item.learn,
            scene = item.scene,
            readings = item.readings,
        )
    }

    /**
     * A question about a lesson. The tutor gets the lesson's page along with the request; without a
     * tutor this fails with status 409.
     */
    suspend fun ask(request: TutorRequest): TutorReply {
        // Checked before the lookup, so without a tutor every question gets 409, even one naming a
        // lesson that is not in the course.
        val tutor = this.tutor ?: throw CourseException(409, "The tutor is not set up here.")
        val lesson = lesson(request.chapter, request.lesson)
        return tutor.ask(lesson, request)
    }

    /** Chapters numbered from 1 across all parts, keyed by chapter id. */
    private fun chapterNumbers(course: Course) = course.parts.flatMap { it.chapters }
        .withIndex()
        .associate { (index, chapter) -> chapter.id to index + 1 }

    /**
     * The read blocks, so it runs on the IO pool, and cancelling the waiting caller interrupts it.
     * If read throws, nothing is stored and the next call tries again.
     */
    private suspend fun course(): Course =
        course ?: loading.withLock {
            // Whoever waited here is not the one who read it: the first read already holds the
            // answer, so it is not read again.
            course ?: runInterruptible(Dispatchers.IO) { read() }.also { course = it }
        }
}

package com.altatix.course

/**
 * Something we should say to the reader with an HTTP status code: a lesson they named is not in
 * the course, the tutor is not set up.
 */
class CourseException(val status: Int, override val message: String) : RuntimeException(message)

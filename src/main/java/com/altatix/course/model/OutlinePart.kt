/*
 * Groups a list of outline chapters under one part title.
 */
package com.altatix.course.model

data class OutlinePart(
    val title: String,
    val chapters: List<OutlineChapter>,
)

package com.altatix.notification

/** A piece of work a person is told about: what it is for ([purpose]) and its [title]. */
data class Work(val purpose: String, val title: String)

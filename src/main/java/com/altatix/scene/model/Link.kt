package com.altatix.scene.model

/** A line between the blocks [from] and [to], named by their ids. */
data class Link(
    val id: String,
    val from: String,
    val to: String,
)

package com.altatix.scene.model

/** One thing in the picture: its [kind] is one of the kinds the looks draw, such as server. */
data class Block(
    val id: String,
    val kind: String,
    val label: String,
    val detail: String = "",
)

package com.altatix.scene.model

/** A short [text] tag shown on the block whose id is [block]. */
data class Badge(
    val block: String,
    val text: String,
)

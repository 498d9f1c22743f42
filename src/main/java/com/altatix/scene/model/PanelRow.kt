package com.altatix.scene.model

/** One row of a [Panel]. */
data class PanelRow(
    val label: String,
    val value: String,
)

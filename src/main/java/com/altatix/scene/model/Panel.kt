package com.altatix.scene.model

/** A small table beside the picture: a [title] over its [rows]. */
data class Panel(
    val title: String,
    val rows: List<PanelRow>,
)

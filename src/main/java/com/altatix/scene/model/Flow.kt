package com.altatix.scene.model

/** Dots moving along [link], from its `from` end to its `to` end, or back when [reverse]. */
data class Flow(
    val link: String,
    val kind: FlowKind,
    val reverse: Boolean = false,
)

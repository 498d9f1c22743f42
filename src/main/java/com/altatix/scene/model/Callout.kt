package com.altatix.scene.model

/** A remark set apart from a step's body, of a [kind] such as a tip. */
data class Callout(
    val kind: CalloutKind,
    val text: String,
)

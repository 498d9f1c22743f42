/*
 * Callout kinds, which Jackson maps to lowercase ids through JsonValue.
 */
package com.altatix.scene.model

import com.fasterxml.jackson.annotation.JsonValue

/** The kind of a [Callout], written in YAML by its [id]. */
enum class CalloutKind(@get:JsonValue val id: String) {
    NOTE("note"),
    TIP("tip"),
    WARNING("warning"),
}

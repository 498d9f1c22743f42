/*
 * Flow kinds, which Jackson maps to lowercase ids through JsonValue; the reader refuses any other
 * string.
 */
package com.altatix.scene.model

import com.fasterxml.jackson.annotation.JsonValue

/** What a [Flow] carries, written in YAML by its [id]. */
enum class FlowKind(@get:JsonValue val id: String) {
    REQUEST("request"),
    RESPONSE("response"),
    QUERY("query"),
    MESSAGE("message"),
}

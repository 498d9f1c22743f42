package com.altatix.course.content

import tools.jackson.core.JsonParser
import tools.jackson.databind.DeserializationContext
import tools.jackson.databind.deser.jdk.StringDeserializer
import tools.jackson.databind.deser.std.StdScalarDeserializer

/**
 * A Jackson `StdScalarDeserializer<String>` that trims leading and trailing whitespace from
 * decoded string values. Null stays null (StringDeserializer.instance returns null for JSON
 * `null`), so optional String fields keep their null meaning.
 */
object TrimmedText : StdScalarDeserializer<String>(String::class.java) {
    /**
     * A whitespace-only value becomes an empty string, not null; Kotlin's trim also strips Unicode
     * whitespace, not only ASCII spaces.
     */
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): String? =
        StringDeserializer.instance.deserialize(p, ctxt)?.trim()
}

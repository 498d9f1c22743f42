/*
 * Removes the code fence models put around JSON, leaving the text inside.
 */
package com.altatix.ai

/** Reading the JSON a model writes. */
object ModelJson {
    /**
     * The lazy body is anchored to the whole text, so "```json\n{}\n```" gives "{}".
     */
    private val FENCE = Regex("""^```(?:json)?\s*\n?(.*?)\n?```$""", RegexOption.DOT_MATCHES_ALL)

    /** The [text] without a ``` or ```json fence around it, trimmed; unfenced text stays as it is. */
    fun unfenced(text: String): String {
        val trimmed = text.trim()
        return FENCE.matchEntire(trimmed)?.groupValues?.get(1)?.trim() ?: trimmed
    }
}

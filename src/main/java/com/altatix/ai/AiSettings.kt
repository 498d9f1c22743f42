package com.altatix.ai

/**
 * Where the models are: an OpenAI-compatible service at [baseUrl], the [apiKey] it takes, and
 * the [model] used unless a turn chooses another.
 */
data class AiSettings(
    val baseUrl: String = "",
    val apiKey: String = "",
    val model: String = "",
) {
    /** Whether all three are set, so that a model can be called. */
    val available: Boolean
        get() = baseUrl.isNotBlank() && apiKey.isNotBlank() && model.isNotBlank()
}

package com.altatix.ai

/**
 * The [model] and the [thinking] (reasoning effort) one turn asks for; `null` keeps the
 * settings' model and the model's own effort.
 */
data class ModelChoice(val model: String?, val thinking: String?)

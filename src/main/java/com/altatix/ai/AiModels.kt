/*
 * Builds a chat model for each call from the shared settings and this turn's choice, then sends
 * the request. Any exception from the send becomes an AiFailure with code AI_FAILED whose message
 * names the purpose. Choosing other options returns a new AiModels and leaves this one unchanged.
 */
package com.altatix.ai

import dev.langchain4j.model.chat.request.ChatRequest
import dev.langchain4j.model.chat.response.ChatResponse
import dev.langchain4j.model.openai.OpenAiChatModel

/**
 * The chat models behind [settings], calling them with the [choice] of one turn.
 */
class AiModels(
    val settings: AiSettings,
    private val choice: ModelChoice = ModelChoice(null, null),
) {
    /** The same models, calling with [choice]. */
    fun choosing(choice: ModelChoice) = AiModels(settings, choice)

    /**
     * Sends [request] to the chosen model for [purpose]; a call that fails becomes an [AiFailure]
     * naming the purpose.
     */
    fun chat(purpose: String, request: ChatRequest): ChatResponse {
        // The model comes from the choice, falling back to the settings, and reasoning effort is
        // set only when the choice gives one.
        val model = OpenAiChatModel.builder()
            .baseUrl(settings.baseUrl)
            .apiKey(settings.apiKey)
            .modelName(choice.model ?: settings.model)
            .apply { choice.thinking?.let { reasoningEffort(it) } }
            .build()
        // The build happens outside the try, so only the send is wrapped.
        return try {
            model.chat(request)
        } catch (failure: Exception) {
            throw AiFailure("AI_FAILED", "The model could not answer for $purpose: ${failure.message}", failure)
        }
    }
}

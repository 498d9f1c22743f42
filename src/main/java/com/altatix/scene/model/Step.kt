package com.altatix.scene.model

/**
 * One step of a scene: a few sentences in [body], what moves along the links ([flows]), the
 * [badges] on blocks, the blocks in trouble ([alerts], by id), the [metrics] shown, and an
 * optional [panel] and [callout]. Every list defaults to empty.
 */
data class Step(
    val title: String,
    val phase: String? = null,
    val body: List<String> = emptyList(),
    val flows: List<Flow> = emptyList(),
    val badges: List<Badge> = emptyList(),
    val alerts: List<String> = emptyList(),
    val metrics: List<Metric> = emptyList(),
    val panel: Panel? = null,
    val callout: Callout? = null,
)

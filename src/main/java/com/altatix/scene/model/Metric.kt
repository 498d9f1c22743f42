package com.altatix.scene.model

/** A number shown during a step, such as "latency" and "120 ms". */
data class Metric(
    val label: String,
    val value: String,
)

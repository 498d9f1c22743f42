package com.altatix.scene.script

import com.altatix.scene.model.Block
import com.altatix.scene.model.Link
import com.altatix.scene.model.Step

/**
 * A scene as a lesson writes it, before [SceneCompiler] checks it: a [title] and [summary], the
 * [blocks], the [links] between them, and the [steps].
 */
data class SceneScript(
    val title: String,
    val summary: String = "",
    val blocks: List<Block>,
    val links: List<Link> = emptyList(),
    val steps: List<Step>,
)

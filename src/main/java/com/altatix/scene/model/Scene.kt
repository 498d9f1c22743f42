package com.altatix.scene.model

/**
 * A lesson's picture: the [blocks] on the floor, the [links] between them, and the [steps] the
 * learner goes through.
 */
data class Scene(
    val blocks: List<Block>,
    val links: List<Link>,
    val steps: List<Step>,
)

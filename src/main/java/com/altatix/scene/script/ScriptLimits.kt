package com.altatix.scene.script

/** What a [SceneScript] may hold at the most: [maxSteps] steps. */
data class ScriptLimits(val maxSteps: Int)

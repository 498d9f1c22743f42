/*
 * The two outcomes of compiling; because the interface is sealed, a when over them needs no else
 * branch.
 */
package com.altatix.scene.script

import com.altatix.scene.model.Scene

/** What [SceneCompiler] makes of a script: its [Scene], or every problem it has. */
sealed interface ScriptResult {
    data class Compiled(val scene: Scene) : ScriptResult

    data class Refused(val problems: List<ScriptProblem>) : ScriptResult
}

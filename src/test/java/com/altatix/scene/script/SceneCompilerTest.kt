/*
 * Tests SceneCompiler with a limit of two steps. One script makes a mistake of every kind, and the
 * test checks all six problems in their order. Another script is valid even though two of its
 * block ids repeat.
 */
package com.altatix.scene.script

import com.altatix.scene.look.Looks
import com.altatix.scene.model.Badge
import com.altatix.scene.model.Block
import com.altatix.scene.model.Flow
import com.altatix.scene.model.FlowKind
import com.altatix.scene.model.Link
import com.altatix.scene.model.Step
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SceneCompilerTest {
    /**
     * Looks is an object, so its single instance is passed as the looks.
     */
    private val compiler = SceneCompiler(Looks, ScriptLimits(maxSteps = 2))
    /**
     * Two blocks share the id a, and the compiler lets that through.
     */
    private val blocks = listOf(Block("a", "server", "A"), Block("a", "database", "A again"))

    @Test
    fun `refuses a script with every problem it has`() {
        val script = SceneScript(
            title = "T",
            blocks = blocks + Block("c", "castle", "C"),
            links = listOf(Link("k", "a", "z")),
            steps = listOf(
                Step("one", flows = listOf(Flow("nowhere", FlowKind.REQUEST))),
                Step("two", badges = listOf(Badge("y", "hot")), alerts = listOf("x")),
                Step("three"),
            ),
        )
        // The cast throws ClassCastException, failing the test, if the script compiles.
        val result = compiler.compile(script) as ScriptResult.Refused
        // The step count comes first, then block c, link k's missing end z, the flow's missing
        // link, and then step 2's badge block y before its alert x.
        assertEquals(
            listOf(
                "L, the steps: there are 3, and a scene has at most 2",
                "L, block c: there is no look for kind castle; the kinds are user, server, database, queue, worker",
                "L, link k: there is no block z",
                "L, step 1: a flow runs on link nowhere, which is not there",
                "L, step 2: there is no block y",
                "L, step 2: there is no block x",
            ),
            result.problems.map { it.describe("L") },
        )
    }

    @Test
    fun `compiles a script whose names all stand, repeated ids included`() {
        val steps = listOf(Step("one", flows = listOf(Flow("k", FlowKind.QUERY)), alerts = listOf("a")))
        // A link from a to a has both ends present, and the step's flow runs on k.
        val result = compiler.compile(SceneScript("T", blocks = blocks, links = listOf(Link("k", "a", "a")), steps = steps))
        assertTrue(result is ScriptResult.Compiled)
        // The steps come out unchanged in the Scene.
        assertEquals(steps, (result as ScriptResult.Compiled).scene.steps)
    }
}

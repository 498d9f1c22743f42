/*
 * Checks a scene script in one pass that collects every problem instead of stopping at the first
 * one. It then wraps the unchanged blocks, links and steps in a Scene, or it returns all the
 * problems. Problems always come in this order: step count, block kinds, link ends, then the
 * flows, badges and alerts of each step.
 */
package com.altatix.scene.script

import com.altatix.scene.look.Looks
import com.altatix.scene.model.Scene

/**
 * Turns a [SceneScript] into a [Scene], refusing it with every problem found: more steps than
 * [limits] allow, a block kind [looks] cannot draw, or a name the scene does not have. Repeated
 * ids are let through.
 */
class SceneCompiler(private val looks: Looks, private val limits: ScriptLimits) {
    fun compile(script: SceneScript): ScriptResult {
        val problems = ArrayList<ScriptProblem>()
        // These are sets, so a repeated id counts once and is never itself a problem.
        val blocks = script.blocks.map { it.id }.toSet()
        val links = script.links.map { it.id }.toSet()

        // With maxSteps 2, a script of three steps gives one problem here.
        if (script.steps.size > limits.maxSteps) {
            problems += ScriptProblem(
                "the steps",
                "there are ${script.steps.size}, and a scene has at most ${limits.maxSteps}",
            )
        }
        script.blocks.filter { it.kind !in looks.kinds }.forEach {
            problems += ScriptProblem(
                "block ${it.id}",
                "there is no look for kind ${it.kind}; the kinds are ${looks.kinds.joinToString()}",
            )
        }
        // Both ends are checked, so a link from z to z gives two problems.
        script.links.forEach { link ->
            listOf(link.from, link.to).filter { it !in blocks }.forEach {
                problems += ScriptProblem("link ${link.id}", "there is no block $it")
            }
        }
        // Places count steps from 1, as "step 1".
        script.steps.forEachIndexed { i, step ->
            val place = "step ${i + 1}"
            step.flows.filter { it.link !in links }.forEach {
                problems += ScriptProblem(place, "a flow runs on link ${it.link}, which is not there")
            }
            (step.badges.map { it.block } + step.alerts).filter { it !in blocks }.forEach {
                // Badge blocks come first and alert ids after them, each in list order.
                problems += ScriptProblem(place, "there is no block $it")
            }
        }

        return if (problems.isEmpty()) {
            // The script's title and summary are not carried into the Scene.
            ScriptResult.Compiled(Scene(script.blocks, script.links, script.steps))
        } else {
            ScriptResult.Refused(problems)
        }
    }
}

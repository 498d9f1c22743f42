package com.altatix.scene.script

/** One mistake in a script: [what] is wrong at [place], such as "block intro" or "step 3". */
data class ScriptProblem(val place: String, val what: String) {
    /** The mistake behind [where], the script's own place: "<where>, <place>: <what>". */
    fun describe(where: String) = "$where, $place: $what"
}

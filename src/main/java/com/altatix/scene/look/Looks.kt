package com.altatix.scene.look

/** The looks a scene is drawn with: the block [kinds] there is a picture for. */
object Looks {
    /** The kinds the tutor's instructions name, and those the shipped course uses. */
    val kinds = setOf("user", "server", "database", "queue", "worker")
}

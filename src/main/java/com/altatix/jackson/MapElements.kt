package com.altatix.jackson

import tools.jackson.databind.JsonNode

/** The elements of the array [node], each passed through [transform], in their order. */
fun <T> mapElements(node: JsonNode, transform: (JsonNode) -> T): List<T> = node.values().map(transform)

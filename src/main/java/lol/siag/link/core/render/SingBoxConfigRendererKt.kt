/*
 * Walks a JSON tree lazily and depth-first, yielding each object key before the keys nested in its
 * value; arrays are descended element by element.
 */
@file:JvmName("SingBoxConfigRendererKt")

package lol.siag.link.core.render

import kotlin.sequences.Sequence
import kotlin.sequences.sequence
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** Every object key anywhere in the tree. */
fun JsonElement.objectKeys(): Sequence<String> = sequence {
    // Primitives and JsonNull yield nothing.
    when (this@objectKeys) {
        is JsonObject -> for ((k, v) in this@objectKeys) {
            yield(k)
            yieldAll(v.objectKeys())
        }
        is JsonArray -> for (e in this@objectKeys) yieldAll(e.objectKeys())
        else -> Unit
    }
}

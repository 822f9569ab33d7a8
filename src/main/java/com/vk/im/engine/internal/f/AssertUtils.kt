/*
 * Guards command arguments.
 */
package com.vk.im.engine.internal.f

/** Argument checks of the engine's commands. */
object AssertUtils {

    /** Throws IllegalArgumentException naming the argument and its value unless [valid]. */
    @JvmStatic
    fun checkArgument(name: String, value: Any?, valid: Boolean) {
        // checkArgument("count", -1, false) throws with the message "Illegal count value: -1".
        require(valid) { "Illegal $name value: $value" }
    }
}

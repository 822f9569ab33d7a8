/*
 * Fans each log call out to every added LogTarget in insertion order; the LinkedHashSet ignores
 * duplicates, and closeAll closes every target then empties the set.
 */
package com.vk.log.c

import com.vk.log.L

class CollectionTargets : LogTarget() {
    private val targets: MutableSet<LogTarget> = LinkedHashSet()

    // the build type of this build is fixed at compile time
    private val isDebugMode: Boolean
        get() = "release" == "debug"

    override fun close() {
        closeAll()
    }

    override fun log(type: L.LogType, tag: String?, message: String?) {
        for (target in targets) {
            target.log(type, tag, message)
        }
    }

    /**
     * Returns false if already present; adding itself throws only when isDebugMode is true.
     */
    fun addTarget(target: LogTarget): Boolean {
        if (target === this && isDebugMode) {
            throw RuntimeException("Can't add the same " + CollectionTargets::class.java.simpleName + " to collection")
        }
        return targets.add(target)
    }


    fun closeAll() {
        for (target in targets) {
            target.close()
        }
        targets.clear()
    }

    companion object {
    }
}

/*
 * Passes each lifecycle step on to several models in argument order and skips null ones.
 */
package com.vtosters.lite.utils

import android.os.Bundle
import com.vk.music.common.ActiveModel

/** Runs a screen's models through its life in one call: start, state saved and restored, release. */
object ModelHelper {

    @JvmStatic
    fun start(vararg models: ActiveModel?) {
        models.forEach { it?.onStart() }
    }

    /** Each model's state is kept under its place in the list. */
    @JvmStatic
    fun saveState(outState: Bundle, vararg models: ActiveModel?) {
        // Keys follow argument positions, so restore must get the models in the same order: saving
        // (a, null, c) writes model0 and model2, and restoring (a, c) then gives c nothing.
        models.forEachIndexed { i, model -> model?.let { outState.putBundle(key(i), it.saveState()) } }
    }

    @JvmStatic
    fun restoreState(state: Bundle, vararg models: ActiveModel?) {
        models.forEachIndexed { i, model -> state.getBundle(key(i))?.let { model?.restoreState(it) } }
    }

    @JvmStatic
    fun release(vararg models: ActiveModel?) {
        models.forEach { it?.onDestroy() }
    }

    private fun key(index: Int) = "ModelHelper.model$index"
}

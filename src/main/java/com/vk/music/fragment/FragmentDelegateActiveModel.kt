/*
 * The models start once, on the first createView, and later calls only build a new view through
 * viewFactory. Each model's state is saved under a key built from its position, so a restore needs
 * the same models in the same order.
 */
package com.vk.music.fragment

import android.os.Bundle
import android.view.View
import com.vk.music.common.ActiveModel

/**
 * A delegate over the screen's models: they start before the first view is made by [viewFactory]
 * (which reads them through [model]), their states are saved and restored with the fragment's, and
 * they end with it.
 */
class FragmentDelegateActiveModel(
    private val viewFactory: (FragmentDelegateActiveModel) -> View,
    vararg models: ActiveModel
) : FragmentDelegate() {

    private val models = models.toList()
    /**
     * Guards onStart so a recreated view does not start the models again; nothing resets it, and
     * the models end only in onDestroy.
     */
    private var started = false

    /**
     * The index follows the vararg order given at construction, and an index out of range throws.
     */
    fun model(index: Int): ActiveModel = models[index]

    override fun createView(): View {
        if (!started) {
            started = true
            models.forEach { it.onStart() }
        }
        return viewFactory(this)
    }

    override fun onDestroy() {
        models.forEach { it.onDestroy() }
    }

    override fun saveState(): Bundle = Bundle().apply {
        // Keys follow position: with two models, the Bundle holds model_0 and model_1.
        models.forEachIndexed { i, model -> putBundle(KEY + i, model.saveState()) }
    }

    override fun restoreState(bundle: Bundle) {
        // A model whose key is absent keeps its current state instead of receiving an empty
        // bundle.
        models.forEachIndexed { i, model -> bundle.getBundle(KEY + i)?.let { model.restoreState(it) } }
    }

    private companion object {
        const val KEY = "model_"
    }
}

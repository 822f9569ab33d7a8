/*
 * Gives a context whose Resources object sends getDrawable(id) through ContextCompat, with this
 * wrapper as the context. The Resources object is built once from the base context's assets,
 * display metrics and configuration.
 */
package com.vk.imageloader

import android.content.Context
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper

import androidx.core.content.ContextCompat

class ContextCustomResourcesWrapper(context: Context) : ContextThemeWrapper(context, 0) {

    private var cachedResources: Resources? = null

    /**
     * Built on the first call and then reused, so every caller gets the same Resources instance.
     * Its metrics and configuration are the base context's values at the time it was first built.
     */
    override fun getResources(): Resources {
        if (cachedResources == null) {
            cachedResources = CustomResources(
                this,
                super.getAssets(),
                super.getResources().displayMetrics,
                super.getResources().configuration
            )
        }
        return cachedResources!!
    }

    private class CustomResources(
        private val context: Context,
        manager: AssetManager,
        metrics: DisplayMetrics,
        configuration: Configuration
    ) : Resources(manager, metrics, configuration) {

        /**
         * Only the single-argument getDrawable is overridden; the other drawable lookups keep the
         * Resources behaviour.
         */
        override fun getDrawable(id: Int): Drawable? {
            return ContextCompat.getDrawable(context, id)
        }
    }
}

/*
 * Holds a string map of extra tracker parameters: init sets it to an empty map without using the
 * context, and getExtraParams returns it.
 */
package com.vk.metrics.eventtracking

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object TrackerExtraParamsProducer {

    /**
     * Because this is lateinit, calling getExtraParams before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var extraParams: Map<String, String>

    fun init(context: Context) {
        initParams(context)
    }

    private fun initParams(context: Context) {
        extraParams = mapOf()
    }

    fun getExtraParams(): Map<String, String> = extraParams
}

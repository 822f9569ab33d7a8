/*
 * Registers and removes the listeners that an activity forwards its activity results to.
 */
package com.vk.navigation

/**
 * An activity that hands its activity results on to the registered [ActivityResulter]s.
 */
interface ResulterProvider {
    fun addResulter(resulter: ActivityResulter)

    fun removeResulter(resulter: ActivityResulter)
}
